/*
 * Adds nothing to SnapResult and behaves exactly like it.
 */
package com.torneto.service.service.result;

public class SnapPhotoResult extends SnapResult {

}
