/*
 * Marker event with no fields of its own; only its type distinguishes it from other ServiceEvent
 * subclasses.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;

public class FlowUpdateEvent extends ServiceEvent {
}
