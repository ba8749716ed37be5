/*
 * Shows a titled screen with a back button, where the ensure button simply closes the activity.
 */
package com.rendalin.lingtong.ui.activity;

import android.view.View;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_connect_course)
public class ConnectCourseActivity extends TitleViewActivity {

    @Override
    public void init() {
        initTitleBar();
        initView();
    }

    private void initTitleBar(){
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.connect_course2));
    }

    private void initView(){
    }

    /**
     * Finishing here sets no result, so the caller gets no data back.
     */
    @OnClick({R.id.ensure})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.ensure:
                finish();
                break;
        }
    }
}
