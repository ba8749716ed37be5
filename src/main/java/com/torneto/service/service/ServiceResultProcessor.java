/*
 * Callback that receives one ServiceResult per call to process.
 */
package com.torneto.service.service;

public interface ServiceResultProcessor {
    void process(ServiceResult serviceResult);
}
