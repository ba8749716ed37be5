/*
 * Second step of sharing: shows the account passed from the first step, loads that user's avatar
 * and name from the service, and on confirm shares the currently selected terminal with the
 * account. init reads the intent and the selected terminal first, because initView and initData
 * both use account. After a successful share it closes the share list and the first step, starts a
 * fresh DevicesShareActivity and finishes itself. Any other outcome shows a share-failed toast.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.result.QueryUserInfoResult;
import com.torneto.service.service.result.ShareDeviceHttpResult;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.AppManager;
import com.rendalin.lingtong.ui.util.ChineseUrlEncodingUtils;
import com.squareup.picasso.Picasso;

import io.vov.vitamio.R;

@ContentView(com.fenlezo.zhihuihezi.R.layout.activity_add_share_account_step2)
public class AddShareAccountStep2Activity extends TitleViewActivity {
    private final String TAG = "AddShareAccountStep2";
    @ViewInject(com.fenlezo.zhihuihezi.R.id.head_portrait)
    private ImageView headImage;
    @ViewInject(com.fenlezo.zhihuihezi.R.id.nickname)
    private TextView nickname;
    @ViewInject(com.fenlezo.zhihuihezi.R.id.username)
    private TextView username;
    /**
     * Defaults to an empty string, so a missing or null extra still yields a non-null account to
     * display and query.
     */
    private String account = "";
    /**
     * Stays empty when no terminal is selected; it becomes null only if the selected terminal
     * returns a null id.
     */
    private String car_id = "";

    @Override
    public void init() {
        initIntent();
        initTitle();
        initView();
        initData();
    }

    private void initIntent() {
        if (null != getIntent() && null != getIntent().getExtras() && getIntent().getExtras().containsKey("account")) {
            if (null != getIntent().getExtras().get("account")) {
                account = getIntent().getExtras().get("account").toString();
            }
        }
        if (null != Service.getInstance().getTermManager().getSelectedTerminal()) {
            car_id = Service.getInstance().getTermManager().getSelectedTerminal().getCar_id();
        }
    }

    private void initTitle() {
        initTitleView();
        setCenterViewContent(getResources().getString(com.fenlezo.zhihuihezi.R.string.add_share_account_step2));
        initLeftBackView(null);
    }

    private void initView() {
        username.setText(account);
    }


    private void initData() {
        Service.getInstance().queryUserInfo(account, new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult serviceResult) {
                // Results of other types are ignored. View updates go through runOnUiThread so
                // they happen on the main thread, whichever thread calls process.
                if (serviceResult instanceof QueryUserInfoResult) {
                    final QueryUserInfoResult result = (QueryUserInfoResult) serviceResult;
                    if (null != result && null != result.getUserInfoData()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != result.getUserInfoData().getHeadimg()
                                        && !result.getUserInfoData().getHeadimg().isEmpty()
                                        ) {
                                    // The avatar URL goes through
                                    // ChineseUrlEncodingUtils.toBrowserCode before loading, and a
                                    // failed load shows the launcher icon. A null or empty URL
                                    // skips loading and leaves the layout's default image.
                                    Picasso.with(AddShareAccountStep2Activity.this)
                                            .load(ChineseUrlEncodingUtils.toBrowserCode(result.getUserInfoData().getHeadimg()))
                                            .error(com.fenlezo.zhihuihezi.R.drawable.ic_launcher)
                                            .into(headImage);
                                }
                                // Fills the nickname view from getUserName, with null shown as
                                // empty text.
                                nickname.setText(result.getUserInfoData().getUserName() == null ? "" : result.getUserInfoData().getUserName());

                            }
                        });

                    }
                }
            }
        });

    }

    @OnClick({com.fenlezo.zhihuihezi.R.id.add_new_share_account})
    private void onClick(View view) {
        switch (view.getId()) {
            case com.fenlezo.zhihuihezi.R.id.add_new_share_account:
                nextStep();
                break;
            default:
                break;
        }

    }

    private void nextStep() {
        // Only null blocks the share; an empty account or an empty car_id still calls shareDevice.
        if (null != car_id
                && null != account
                ) {
            shareDevice();
        }

    }

    private void shareDevice() {
        Service.getInstance().deviceShare(car_id, account, new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult serviceResult) {
                if (serviceResult instanceof ShareDeviceHttpResult) {
                    ShareDeviceHttpResult result = (ShareDeviceHttpResult) serviceResult;
                    // Success means the result code equals the result's own RESULT_OK value.
                    if (result.getRESULT_OK() == result.getResultCode()) {
                        // Any exception from closing the earlier screens is swallowed, so the new
                        // list still opens.
                        try {
                            AppManager.getAppManager().finishActivity(DevicesShareActivity.class);
                            AppManager.getAppManager().finishActivity(AddShareAccountActivity.class);
                        } catch (Exception e) {
                        }
                        startActivity(new Intent(AddShareAccountStep2Activity.this, DevicesShareActivity.class));
                        finish();
                        // Returning here skips the failure toast below.
                        return;
                    }
                }
                // Reached on a non-success code or on any other result type.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getResources().getString(com.fenlezo.zhihuihezi.R.string.share_failed));

                    }
                });

            }
        });

    }
}
