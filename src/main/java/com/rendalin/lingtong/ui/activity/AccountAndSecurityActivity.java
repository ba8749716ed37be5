/*
 * Runs the account and security screen. It shows the signed-in user's user name in the bound-phone
 * field and sends three rows to the change-phone, change-password and third-party-binding screens.
 * The user data is read from the Service singleton once, in init.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.user.UserData;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.R;

/**
 * 账号与安全
 */
@ContentView(com.fenlezo.zhihuihezi.R.layout.activity_account_and_security)
public class AccountAndSecurityActivity extends TitleViewActivity {
    private static final String TAG = "AccountAndSecurityActivity";
    /**
     * R is imported from the vitamio package, so the app's own resource ids are written fully
     * qualified throughout.
     */
    @ViewInject(com.fenlezo.zhihuihezi.R.id.bindedtel)
    private TextView bindTel;
    @Override
    public void init() {
        initTitleBar();
        initView();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(com.fenlezo.zhihuihezi.R.string.accountandsecurity));

    }

    /**
     * The text is set only when the user data, its nickname and its user name are all non-null;
     * otherwise the layout's default text stays.
     */
    private void initView(){
        UserData userData = Service.getInstance().getUserData();
        if (null != userData
                && null != userData.getNickname()
                && null != userData.getUserName()) {
            // A blank or whitespace-only user name is shown as empty text; any other name is shown
            // untrimmed.
            bindTel.setText(null==userData.getUserName()||userData.getUserName().trim().isEmpty()?"":userData.getUserName());
        }
    }
    @OnClick({com.fenlezo.zhihuihezi.R.id.changetelnumber, com.fenlezo.zhihuihezi.R.id.changeloginpassword,com.fenlezo.zhihuihezi.R.id.bindthirdpartaccount})
    public void onClick(View view){
        switch (view.getId()){

            case com.fenlezo.zhihuihezi.R.id.changetelnumber:
                startActivity(new Intent(this, ChangeBindTelActivity.class));
                break;
            case com.fenlezo.zhihuihezi.R.id.bindthirdpartaccount:// 绑定第三方账号
                startActivity(new Intent(this, BindThirdPartAppActivity.class));
                break;
            case com.fenlezo.zhihuihezi.R.id.changeloginpassword:// 修改密码
                modifyPassword();
                break;
            default:
                break;
        }
    }

    /**
     * 修改密码
     */
    private void modifyPassword() {
        // Records the "ModifyPassword" analytics event before opening the password screen.
        MobclickAgent.onEvent(this, "ModifyPassword");
        startActivity(new Intent(this, ModifyPasswdActivity.class));
    }
}
