/*
 * Event handler that also reports, through expectedEventType, the ServiceEvent subclass it
 * processes.
 */
package com.torneto.service.service;

public interface ServiceEventProcessor {
    void process(ServiceEvent serviceEvent);
    Class<? extends ServiceEvent> expectedEventType();
}
