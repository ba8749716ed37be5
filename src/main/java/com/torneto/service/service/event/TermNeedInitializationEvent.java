/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;

public class TermNeedInitializationEvent extends ServiceEvent {
}
