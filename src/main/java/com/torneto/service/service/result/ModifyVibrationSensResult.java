package com.torneto.service.service.result;

import com.torneto.service.service.TermMessageResult;

/**
 * Adds no members; behaviour is entirely inherited from TermMessageResult.
 */
public class ModifyVibrationSensResult extends TermMessageResult {

}
