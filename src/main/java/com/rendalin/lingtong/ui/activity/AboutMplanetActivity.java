/*
 * Runs the About screen. Each tapped row either opens a web page in ContentIntroduceActivity with
 * "url" and "title" extras, replays the lead pages, or opens feedback. The feedback row is visible
 * only when AuthorityManager.canShowOpinion() returns a non-null result whose isExecutable() is
 * true. The same check runs again at tap time. init must run before any click, because it assigns
 * authorityManager and sets the row's visibility.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.authority.ExecutableAuthority;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.start.LeadPageActivity;
import com.rendalin.lingtong.ui.util.ToastUtils;

/**
 * 关于界面
 */
@ContentView(R.layout.activity_setting_by_about)
public class AboutMplanetActivity extends TitleViewActivity {
    /**
     * Feedback row; its visibility is decided once in init through refreshOpinionView.
     */
    @ViewInject(R.id.ly_setting_about_opinion)
    private RelativeLayout opinionManager;
    /**
     * Assigned in init; doGotoOpinion and getOpinionViewVisible both dereference it, so they rely
     * on init having run first.
     */
    private AuthorityManager authorityManager;
    private final String ABOUT_URL="http://www.vendor.example/wap/components/meow_about.htm";
    private final String INTRODUCE_URL="http://www.vendor.example/wap/components/meow_products.htm";
    private final String HELP_URL="http://www.vendor.example/wap/components/meow_help.htm";
    /**
     * One handler serves all five rows and picks the target by view id; any other id reaches the
     * default case and does nothing.
     */
    @OnClick({R.id.ly_setting_about_introduce,R.id.ly_setting_about_miaoxin,
                R.id.ly_setting_about_welcome, R.id.ly_setting_about_opinion,
                R.id.ly_setting_about_help})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_setting_about_introduce:// 关于产品
                startActivity(new Intent(this, ContentIntroduceActivity.class).putExtra("url", INTRODUCE_URL).putExtra("title","产品介绍"));
                break;
            case R.id.ly_setting_about_help:// 帮助中心
                startActivity(new Intent(this, ContentIntroduceActivity.class).putExtra("url", HELP_URL).putExtra("title",getResources().getString(R.string.help_center)));
                break;
            case R.id.ly_setting_about_opinion:// 意见反馈
                doGotoOpinion();
                break;
            case R.id.ly_setting_about_welcome:// 欢迎页面
                // Passes accessType 1 to the lead page; that page decides what the value means.
                startActivity(new Intent(this, LeadPageActivity.class).putExtra("accessType", 1));
                break;
            case R.id.ly_setting_about_miaoxin:
                startActivity(new Intent(this, ContentIntroduceActivity.class).putExtra("url", ABOUT_URL).putExtra("title",getResources().getString(R.string.about_mplanet)));
                break;
            default:
                break;
        }
    }

    /**
     * Re-asks the authority manager on every tap instead of trusting the visibility set in init. A
     * non-executable result toasts its error message, while a null result does nothing at all.
     */
    private void doGotoOpinion() {
        ExecutableAuthority executableAuthority =  authorityManager.canShowOpinion();
        if (null !=executableAuthority && executableAuthority.isExecutable()) {
            Intent intent = new Intent(this, OpinionActivity.class);
            startActivity(intent);
        } else if (null != executableAuthority) {
            ToastUtils.showToast(executableAuthority.getErrorMessage());
        }
    }

    @Override
    public void init() {
        authorityManager = AuthorityManager.getInstance();
        initTileBar();
        refreshOpinionView();
    }

    /**
     * 初始化标题栏
     */
    private void initTileBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.about));
    }
    /**
     * 刷新意见反馈入口的显示
     */
    private void refreshOpinionView() {
        opinionManager.setVisibility(getOpinionViewVisible() ? android.view.View.VISIBLE : View.GONE);
    }

    /**
     * A null authority result counts as not allowed, so the row gets GONE and takes no layout
     * space.
     */
    private boolean getOpinionViewVisible() {
        ExecutableAuthority executableAuthority = authorityManager.canShowOpinion();
        if (null == executableAuthority) {
            return false;
        } else {
            return executableAuthority.isExecutable();
        }
    }
}
