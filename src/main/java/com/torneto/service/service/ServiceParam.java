package com.torneto.service.service;

/**
 * 服务操作请求所带的参数
 */
public abstract class ServiceParam {
}
