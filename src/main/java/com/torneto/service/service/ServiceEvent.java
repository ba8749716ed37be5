package com.torneto.service.service;

/**
 * 服务事件，用于对处理过程中发生的状态改变产生事件给触发者
 */
public class ServiceEvent {
}
