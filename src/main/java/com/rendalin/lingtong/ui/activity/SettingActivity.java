/*
 * Settings screen whose set-up is a title bar with a back button and the device-setting title,
 * followed by a call to initSwitch, whose body is empty.
 */
package com.rendalin.lingtong.ui.activity;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends TitleViewActivity  {

    @Override
    public void init() {
        initTileBar();
        initSwitch();
    }

    private void initSwitch() {

    }

    /**
     * 初始化标题栏
     */
    private void initTileBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.mplanet_device_setting));
    }
}
