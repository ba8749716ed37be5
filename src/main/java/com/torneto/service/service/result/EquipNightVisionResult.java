/*
 * Adds nothing to TermMessageResult; only the type marks this as the night-vision command's
 * result.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.TermMessageResult;

public class EquipNightVisionResult extends TermMessageResult{
    
    // 无返回详细信息，直接使用成功与否
}
