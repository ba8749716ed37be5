/*
 * Callback that receives one MPlanetMessage response per call to process.
 */
package com.torneto.service.service;

import com.torneto.service.net.msg.MPlanetMessage;

public interface SendResultProcessor {
    void process(MPlanetMessage rsp);
}
