package com.torneto.service.service.result;

import com.torneto.service.service.TermMessageResult;

/**
 * 水印
 */
public class ModifyWaterMarkResult extends TermMessageResult {

}
