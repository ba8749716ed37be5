/*
 * Subclasses JPush's JCommonService unchanged, inheriting all of its behavior.
 */
package com.rendalin.lingtong.ui.util;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
