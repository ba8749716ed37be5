/*
 * Shows the firmware log page of the device currently selected in the upgrade manager in a
 * WebView, and lets the user start its upgrade. The log is reloaded on every resume, and with no
 * selected device the WebView is left as it was. The upgrade button needs the selected terminal to
 * be in the LOGIN state; otherwise a toast is shown. When it is, the button sets the upgrade-start
 * flag and then opens TermUploadActivity.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.service.Service;
import com.torneto.service.service.upgrade.DeviceDetail;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.util.ToastUtils;

@ContentView(R.layout.activity_term_upgrade)
public class TermUpgradeActivity extends TitleViewActivity {
    private Service service;

    @ViewInject(R.id.main_view_webview)
    private WebView upgradeLog;

    @ViewInject(R.id.btn_upgrade_term)
    private Button upgradeTermBtn;

    @Override
    public void init() {
        service = Service.getInstance();
        initTileBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    private void initView() {
        DeviceDetail deviceDetail = service.getTermUpgradeManager().getCurSelectedDevice();
        if (deviceDetail == null) {
            return;
        }
        // Loads the URL returned by getMainfwLog for the selected device's group.
        upgradeLog.loadUrl(deviceDetail.getGroupInfo().getMainfwLog());
    }

    private void initTileBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.check_update));
    }

    @OnClick(value = {R.id.btn_upgrade_term})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upgrade_term:
                //终端是否连接
                if (service.getTermManager().getSelectedTermState() != ConnectionModule.ConnectionState.LOGIN) {
                    ToastUtils.showToast(getResources().getString(R.string.check_disconnect_term));
                    return;
                }
                // The flag is set before the upload screen starts, so it is already in place when
                // that screen opens.
                service.getTermUpgradeManager().setUpgradeStart(true);
                startActivity(new Intent(this, TermUploadActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
