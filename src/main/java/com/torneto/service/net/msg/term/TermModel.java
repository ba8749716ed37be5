package com.torneto.service.net.msg.term;

/**
 * 终端的使用模式
 */
public enum TermModel {
    /**
     * 家用模式
     */
    HOME_MODEL,
    /**
     * 车载模式
     */
    VEHICEL_MODEL
}
