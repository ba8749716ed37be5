/*
 * Account-binding screen whose only set-up is a title bar with a back button and a fixed title
 * text.
 */
package com.rendalin.lingtong.ui.activity;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_setting_by_bound)
public class SettingByBoundActivity extends TitleViewActivity {
    @Override
    public void init() {
        initTileBar();
    }

    /**
     * 初始化标题栏
     */
    private void initTileBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent("账号绑定");
    }
}
