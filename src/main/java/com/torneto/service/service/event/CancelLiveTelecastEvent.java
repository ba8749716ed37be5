package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;

/**
 * 取消直播事件
 */

public class CancelLiveTelecastEvent extends ServiceEvent {
}
