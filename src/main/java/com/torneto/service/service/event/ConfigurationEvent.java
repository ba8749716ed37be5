/*
 * Marker event with no fields of its own; only its type carries meaning to whoever receives a
 * ServiceEvent.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;

public class ConfigurationEvent extends ServiceEvent {
}
