package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;

/**
 * 投诉或建议返回值
 */
public class OpinionResult extends ServerMessageResult {

}
