/*
 * Adds no members; it behaves exactly as TermMessageResult does.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.TermMessageResult;

public class SetTermVehicleModelResult extends TermMessageResult {

}
