package com.torneto.service.service.data;

/**
 * 通用轨道http响应
 */

public class GeneralRailHttpData {

}
