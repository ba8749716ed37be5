/*
 * Empty subclass of WXCallbackActivity; every callback behaviour comes from the inherited class.
 */
package com.fenlezo.zhihuihezi.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
