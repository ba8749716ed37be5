/*
 * Shows whether WeChat, QQ and Sina accounts are linked to the signed-in user, and lets the user
 * link or unlink each one. Tapping a row sets third_part_login_index, then either asks the user to
 * confirm an unlink or starts UMeng OAuth. After authorization, authListener requests the platform
 * profile, and authInfoListener sends its uid to Service.thirdPartBind. Bind and unbind results
 * both refresh server user data and rebuild the status labels in initView from the
 * 3rd_part_account JSON array. third_part_login_index is shared state that must be set before
 * OAuth starts, because the listeners read it instead of the platform they receive.
 */
package com.rendalin.lingtong.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.ThirdPartData;
import com.torneto.service.service.result.ThirdPartBindResult;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.start.LoginActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

@ContentView(R.layout.activity_bind_third_part_app)
public class BindThirdPartAppActivity extends TitleViewActivity {
    private static final String TAG = "BindThirdPartApp";
    /**
     * Platforms looked up by third_part_login_index. The click handler only uses indexes 0 to 2
     * (WEIXIN, QQ, SINA), and the same index is sent as the type byte in thirdPartBind, so
     * reordering this array changes what the server receives.
     */
    private SHARE_MEDIA[] list = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.TWITTER, SHARE_MEDIA.LINKEDIN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.RENREN, SHARE_MEDIA.KAKAO,SHARE_MEDIA.VKONTAKTE, SHARE_MEDIA.DROPBOX};
    /**
     * Progress dialog shown during the OAuth steps. initView replaces it with a new instance on
     * every call.
     */
    private ProgressDialog dialog;
    @ViewInject(R.id.sinabindstatus)
    private TextView sinaBindStatus;
    @ViewInject(R.id.wechatbindstatus)
    private TextView wechatBindStatus;
    @ViewInject(R.id.qqbindstatus)
    private TextView qqBindStatus;

    /**
     * Set by onClick before any OAuth call. Both listeners read it, so a bind always uses the row
     * tapped last.
     */
    private int third_part_login_index;

    /**
     * First OAuth step. On success it chains to fetching the profile of
     * list[third_part_login_index] through authInfoListener; failure or cancel only closes the
     * dialog and shows a toast.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            UMShareAPI.get(BindThirdPartAppActivity.this).getPlatformInfo(BindThirdPartAppActivity.this, list[third_part_login_index], authInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(BindThirdPartAppActivity.this, "授权失败", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(BindThirdPartAppActivity.this, "取消授权", Toast.LENGTH_LONG).show();

        }
    };

    /**
     * Second step: receives the platform profile, whose uid is the value that gets bound.
     */
    UMAuthListener authInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            // Without a uid, or when the user identity is UNKNOWN, the flow stops here with only
            // the dialog closed.
            if (data != null && data.get("uid") != null) {
                if (UserIdentity.UNKNOWN != Service.getInstance().getUserIdentity()) {
                    showProgressDialog("正在绑定",false);
                    // Action 1 here, versus 0 in unbindThirdPart, selects binding. It is followed
                    // by the platform index as the type, the uid's character count and the uid
                    // itself; for example, a 10-character uid sends length 10.
                    Service.getInstance().thirdPartBind((byte) 1, (byte) third_part_login_index, (short) data.get("uid").length(), data.get("uid"), new ServiceResultProcessor() {
                        @Override
                        public void process(ServiceResult serviceResult) {
                            dimissProgress();
                            if (serviceResult instanceof ThirdPartBindResult) {
                                ThirdPartBindResult r = (ThirdPartBindResult) serviceResult;
                                // Result 0 is success. 1 shows that the third-party account is
                                // already bound and 2 that this account already is; any other code
                                // shows nothing.
                                if (r.getResult() != 0) {
                                    if (1 == r.getResult()) {
                                        ToastUtils.showToast("第三方账号已被绑定");
                                        Logger.verbose(TAG, "THIRDPARTAPPBINDED");
                                    } else if (2 == r.getResult()) {
                                        ToastUtils.showToast("账号已被绑定");
                                        Logger.verbose(TAG, "ACCOUNTBINDED");
                                    }
                                }
                                // User data is refreshed whatever the result, and initView then
                                // rebuilds the labels from getUserData.
                                Service.getInstance().getUserDataManager().updateTextInfoFromServer();
                                // The result callback may not run on the UI thread, and initView
                                // touches views.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initView();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(BindThirdPartAppActivity.this, "授权失败", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(BindThirdPartAppActivity.this, "取消授权", Toast.LENGTH_LONG).show();

        }
    };

    @Override
    public void init() {
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.bindthirdpartaccount));
    }

    /**
     * Each row records its list index, then passes its current label text so changeBind can choose
     * between unbind and bind.
     */
    @OnClick({R.id.bind_wechat, R.id.bind_qq, R.id.bind_sina})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_wechat:
                third_part_login_index = 0;
                changeBind((byte)0, wechatBindStatus.getText().toString());
                break;
            case R.id.bind_qq:
                third_part_login_index = 1;
                changeBind((byte)1, qqBindStatus.getText().toString());
                break;
            case R.id.bind_sina:
                third_part_login_index = 2;
                changeBind((byte)2, sinaBindStatus.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Parses the user's JSON, reads the 3rd_part_account array as ThirdPartData and marks each
     * label bound when that entry's id is non-empty. Types other than wx_unionid, qq_id and wb_id
     * are ignored, and a platform with no entry keeps its current label. Any exception during
     * parsing is caught and leaves the labels as they were.
     */
    private void initView() {
        // Recreated here because initView runs again after each bind or unbind.
        dialog = new ProgressDialog(this);
        UserData userData = Service.getInstance().getUserData();
        try {
            if (null != userData && null != userData.getJson()) {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(userData.getJson(), JsonObject.class);
                if (null != jsonObject && jsonObject.has("3rd_part_account") && jsonObject.get("3rd_part_account") != null) {
                    List<ThirdPartData> thirdPartDataList = gson.fromJson(jsonObject.get("3rd_part_account"), new TypeToken<List<ThirdPartData>>() {
                    }.getType());
                    if (thirdPartDataList != null && thirdPartDataList.size() > 0) {
                        for (ThirdPartData t : thirdPartDataList) {
                            if (t.getType().equals("wx_unionid")) {
                                if (!t.getId().isEmpty()) {
                                    wechatBindStatus.setText(getResources().getString(R.string.binded));
                                } else {
                                    wechatBindStatus.setText(getResources().getString(R.string.unbinded));
                                }
                            } else if (t.getType().equals("qq_id")) {
                                if (!t.getId().isEmpty()) {
                                    qqBindStatus.setText(getResources().getString(R.string.binded));
                                } else {
                                    qqBindStatus.setText(getResources().getString(R.string.unbinded));
                                }
                            } else if (t.getType().equals("wb_id")) {
                                if (!t.getId().isEmpty()) {
                                    sinaBindStatus.setText(getResources().getString(R.string.binded));
                                } else {
                                    sinaBindStatus.setText(getResources().getString(R.string.unbinded));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends action 0 with the platform type and an empty id to remove that link. After refreshing
     * user data, it either forces a new login or redraws the labels.
     */
    private void unbindThirdPart(final byte type) {
        Service.getInstance().thirdPartBind((byte) 0, type, (short) 1, "", new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult serviceResult) {
                if (serviceResult instanceof ThirdPartBindResult) {
                    ThirdPartBindResult r = (ThirdPartBindResult) serviceResult;
                    if (r.getResult() == 0) {
                        Logger.verbose(TAG, " UNBIND SUCCESS");
                    } else if (1 == r.getResult()) {
                        Logger.verbose(TAG, "THIRDPARTAPPBINDED");
                    } else if (2 == r.getResult()) {
                        Logger.verbose(TAG, "ACCOUNTBINDED");
                    }
                    Service.getInstance().getUserDataManager().updateTextInfoFromServer();
                    // Unbinding the platform used for the current login forces a new login
                    if (r.getResult() == 0 && type == Service.getInstance().getUserData().getThirdPartLoginType()) {
                        startActivity(new Intent(BindThirdPartAppActivity.this, LoginActivity.class));
                        logout();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initView();
                            }
                        });
                    }

                }
            }
        });


    }

    /**
     * The choice rests on label text: if it equals the bound string, the user is asked to confirm
     * an unlink; otherwise OAuth starts. A null text does nothing.
     */
    private void changeBind(byte type, String bindStatus) {
        if (bindStatus != null) {
            if (bindStatus.equals(getResources().getString(R.string.binded))) {
                showAlert(type);
            } else {
                bindThirdPart(type);
            }
        }
    }

    /**
     * Confirm dismisses the alert and unbinds the given type; cancel only dismisses it.
     */
    private void showAlert(final byte type) {
        AlertTool.warn(this, getResources().getString(R.string.warning_hint),
                getResources().getString(R.string.change_bind_third_part_hint), getResources().getString(R.string.affirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertTool.dismiss();
                        unbindThirdPart(type);
                    }
                }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertTool.dismiss();
                    }
                });
    }

    /**
     * The bounds check guards the array lookup, so positions outside 0..10 are ignored.
     */
    private void bindThirdPart(final int position) {
        if (position < list.length && position >= 0) {
            UMShareAPI.get(BindThirdPartAppActivity.this).doOauthVerify(BindThirdPartAppActivity.this, list[position], authListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the activity result to the UMeng SDK, which needs it to finish authorizations
        // that round-trip through the platform's app.
        UMShareAPI.get(BindThirdPartAppActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ends the server session, deletes the stored user and clears the JPush alias by setting it to
     * an empty string. The callback only logs, whatever result code it gets.
     */
    private void logout() {
        Service.getInstance().logoutServer();
        Service.getInstance().getUserDataManager().delCurrentUser();
        JPushInterface.setAlias(BindThirdPartAppActivity.this, "", new TagAliasCallback() {

            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Logger.log("UserInfoActivity delete alias success");
            }
        });
    }
}
