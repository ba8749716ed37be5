/*
 * Adds nothing to TermMessageResult; SnapPhotoResult and SnapVideoResult extend it.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.TermMessageResult;

public class SnapResult extends TermMessageResult {

}
