/*
 * Shows the installed version name, then on a background thread waits one second and opens either
 * LeadPageActivity or MainViewActivity before finishing. getVersion must run first because it
 * fills versionCode, which checkWelcome compares with the stored code.
 */
package com.rendalin.lingtong.ui.start;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {

    private int versionCode;

    private String versionName;

    @ViewInject(R.id.txt_version)
    private TextView appVersion;

    @Override
    public void init() {

        String versionHint = getVersion();
        // On success getVersion returns an empty string and the version name is shown; on failure
        // the error hint is shown instead.
        appVersion.setText(versionHint.isEmpty() ? versionName : versionHint);
        // The wait runs off the main thread so the screen can draw; startActivity and finish are
        // then called from this thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                checkWelcome();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * 获取当前版本号
     *
     * @return 出错时的提示文字，成功时为空字符串
     */
    private String getVersion() {
        String resultContent = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            APPSPManager.setAppVersionName(versionName);
        } catch (Exception e) {
            e.printStackTrace();
            resultContent = getResources().getString(R.string.app_version_error_hint);
        }
        return resultContent;
    }

    /**
     * 检测欢迎页面是否需要显示
     */
    private void checkWelcome() {

        int oldCode = APPSPManager.getAppVersionCode();

        // Any difference counts, up or down; for example, stored 3 and installed 4 opens the lead
        // page and stores 4.
        boolean isNeedShowWelcome = oldCode == versionCode ? false : true;

        if (isNeedShowWelcome)
            APPSPManager.setAppVersionCode(versionCode);

        try {

            // Keeps the welcome screen visible for about one second before moving on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isNeedShowWelcome) {
            startActivity(new Intent(this, LeadPageActivity.class));
        } else {
            startActivity(new Intent(this, MainViewActivity.class));
        }

        finish();
    }
}
