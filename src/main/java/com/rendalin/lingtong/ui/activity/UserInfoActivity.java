/*
 * Shows the signed-in user's account, nickname, sex, avatar and two server-side switches, and lets
 * the user open edit screens, replace the avatar, clear the cache or log out. Each resume calls
 * refreshUserData, which rereads the user data from the Service singleton and repaints the views,
 * so edits made in other activities appear on return. Server replies arrive in
 * ServiceResultProcessor callbacks; these do not touch views themselves but post a code through
 * sendMessage to MyHandler, which acts on the activity. A switch change goes to the server at
 * once, and if the server rejects it the handler flips the switch back after a one-second delay.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torneto.service.net.type.Jpeg;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.ModifyAcceptNotificationParam;
import com.torneto.service.service.param.ModifyAcceptRemoteViewingParam;
import com.torneto.service.service.param.ModifyHeadPortraitParam;
import com.torneto.service.service.result.ModifyAcceptNotificationResult;
import com.torneto.service.service.result.ModifyAcceptRemoteViewingResult;
import com.torneto.service.service.result.ModifyHeadPortraitResult;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.service.user.UserData;
import com.torneto.service.util.FileUtils;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.start.LoginActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.util.photo.CropUtil;
import com.rendalin.lingtong.ui.view.CircularImage;
import com.rendalin.lingtong.ui.view.SwitchView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * 用户信息界面
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends TitleViewActivity {

    /**
     * The fields below are filled by the ViewInject annotations from the layout named in
     * ContentView.
     */
    @ViewInject(R.id.tv_home_nickname)
    private TextView userNickname;
    @ViewInject(R.id.tv_home_phone)
    private TextView userAccount;
    @ViewInject(R.id.tv_home_sex)
    private TextView userSex;
    @ViewInject(R.id.img_home_head)
    private CircularImage headImgCircular;
    @ViewInject(R.id.switch_setting_live)
    private SwitchView acceptLiveTelecastSwitch;
    
    @ViewInject(R.id.switch_setting_msg)
    private SwitchView acceptMessageSwitch;

    @ViewInject(R.id.ly_home_account)
    private LinearLayout ly_home_account;
    
    /**
     * 缓存文件大小
     */
    @ViewInject(R.id.tv_home_cache_size)
    private TextView cacheSize;
    
    /**
     * Message codes read by MyHandler.handleMessage; the plain-toast code 10000 is written inline
     * at its call sites instead of having a constant.
     */
    private static final int REFRESH_NOTIFICATION = 1000;
    private static final int REFRESH_REMOTEVIEWING = 1002;
    private static final int MODIFY_HEADER_SUCCESS = 1003;
    private static final int MODIFY_HEADER_FAILED = 1004;
    //拍照头像
    private static final int REQEST_CODE_HEAD = 1005;

    /**
     * The default Handler constructor binds to the Looper of the thread creating it; activity
     * fields are initialised on the main thread, so every message is handled there.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so a queued or delayed message does not keep a
     * finished activity in memory; a message that arrives after the activity is gone is dropped by
     * the null check.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<UserInfoActivity> mainActivityReference;

        public MyHandler(UserInfoActivity activity) {
            mainActivityReference = new WeakReference<UserInfoActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            UserInfoActivity curActivity = mainActivityReference.get();
            if (curActivity != null) {
                switch (msg.what) {
                    case MODIFY_HEADER_SUCCESS:
                        curActivity.showToast(curActivity.getResources().getString(R.string.modify_success));
                        curActivity.refreshUserData();
                        break;
                    case MODIFY_HEADER_FAILED:
                        curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed));
                        break;
                    // Sent only when the server rejected the change, so inverting the current
                    // status puts the switch back where it was before the tap. msg.obj carries the
                    // failure text and must not be null.
                    case REFRESH_NOTIFICATION:
                        curActivity.acceptMessageSwitch.setSwitchStatus(!curActivity.acceptMessageSwitch
                                .getSwitchStatus());
                        curActivity.showToast(msg.obj.toString());
                        break;
                    case REFRESH_REMOTEVIEWING:
                        curActivity.acceptLiveTelecastSwitch.setSwitchStatus(!curActivity.acceptLiveTelecastSwitch
                                .getSwitchStatus());
                        curActivity.showToast(msg.obj.toString());
                        break;
                    // Carries a ready-made hint string from the switch callbacks and only shows
                    // it.
                    case 10000:
                    	  ToastUtils.showToast(msg.obj.toString());
                    	  break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * One method serves every row listed here; the view id picks the action.
     */
    @OnClick(value = { R.id.ly_home_nickname, R.id.ly_home_chear_cache, R.id.logout, R.id.location, R.id.ly_home_passwd,
            R.id.ly_home_head ,R.id.ly_home_sex,R.id.ly_home_account})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_home_chear_cache:// 清除缓存
                checkCache();
            case R.id.location:
                checkLocation();
                break;
            case R.id.logout:
                logout();
                break;
            case R.id.ly_home_head://修改头像
            	modifyHeaderImage();
            	break;
            case R.id.ly_home_nickname://修改昵称
                modifyNickName();
                break;
            case R.id.ly_home_sex:// 修改
            	modifySex();
            	break;
            case R.id.ly_home_account:// 修改
            	startActivity(new Intent(UserInfoActivity.this,AccountAndSecurityActivity.class));
            	break;
            case R.id.ly_home_passwd:// 修改密码
            	modifyPassword();
                break;
            default:
                break;
        }
    }
    
    private void modifySex(){
    	MobclickAgent.onEvent(UserInfoActivity.this, "ModifySex");
		startActivity(new Intent(UserInfoActivity.this,ModifySexActivity.class));
    }
    
    /**
     * 修改头像
     */
    private void modifyHeaderImage(){
    	// Logs an analytics event, then opens the photo screen; its result comes back in
    	// onActivityResult under REQEST_CODE_HEAD.
    	MobclickAgent.onEvent(UserInfoActivity.this, "ModifyHeader");
    	Intent intent = new Intent(UserInfoActivity.this,PhotoActivity.class);
    	startActivityForResult(intent,REQEST_CODE_HEAD);

    }
    
    private void modifyNickName(){
    	MobclickAgent.onEvent(UserInfoActivity.this, "ModifyNickName");
		startActivity(new Intent(this,ModifyNickNameActivity.class));
    }

    private void modifyPassword(){
    	MobclickAgent.onEvent(UserInfoActivity.this, "ModifyPassword");
    	
		startActivity(new Intent(this,ModifyPasswdActivity.class));
    }
    
    /**
     * Nothing is cleared until the user confirms; cancel only dismisses the dialog through
     * AlertTool.
     */
    private void checkCache() {
        AlertTool.warn(
                UserInfoActivity.this,
                getResources().getString(R.string.warning_hint),
                getResources().getString(R.string.clear_local_cache_hint),
                getResources().getString(R.string.affirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCache();
                    }
                }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertTool.dismiss();
                    }
                });

    }
    
    private void checkLocation() {
	}
    
	/**
	 * Asks for confirmation; on affirm the server session, stored user, user type and search
	 * history are dropped and the push alias is reset before returning to the login screen.
	 */
	private void logout() {
        AlertTool.warn(
                UserInfoActivity.this,
                getResources().getString(R.string.warning_hint),
                getResources().getString(R.string.logout_hint),
                getResources().getString(R.string.affirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	Service.getInstance().logoutServer();
                    	
                    	Service.getInstance().getUserDataManager().delCurrentUser();//清除SharedPreferences中的用户数据

    					// Clearing the user type matters to initView, which hides the account row
    					// for any type other than "Individuals".
    					APPSPManager.setUser_type(null);//删除用户类型
    					APPSPManager.setUserSearch(null);//删除搜索历史
    					// The callback only logs and does not look at the result code, so a failed
    					// alias reset does not hold up the logout.
    					JPushInterface.setAlias(UserInfoActivity.this, "", new TagAliasCallback() {
    						
    						@Override
    						public void gotResult(int code, String alias, Set<String> tags) {
    							Logger.verbose("UserInfoActivity delete alias success");
    						}
    					});
                    	
                        // finish runs right after starting the login screen so that pressing back
                        // cannot return to this signed-out screen.
                        Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertTool.dismiss();
                    }
                });
    }

    /**
     * 清理缓存
     */
    protected void clearCache() {
    	// The progress dialog is shown first. This runs from a dialog click on the main thread,
    	// where runOnUiThread executes the block at once rather than posting it, so the clearing
    	// is done before the method returns.
    	initProgressDialog(getResources().getString(R.string.clearing_hint),this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 清除缓存
                TermDataManager.getInstance().cleanCache();
                dimissProgress();
                APPSPManager.setUserSearch(null);//清除搜索历史
                ToastUtils.showToast(getResources().getString(R.string.clear_complete_hint));
                // The size is read again after cleaning so the label shows what is left; a size of
                // 0 leaves the label empty, any other byte count is formatted by StringUtil.
                long size = TermDataManager.getInstance().getCacheSize();
                cacheSize.setText(size==0?"":StringUtil.getMKBSizeFromBt((int)size));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up the nickname, sex or avatar changed in the child
        // screens.
        refreshUserData();
    }
    
    /**
     * 发送消息
     * @param what 消息what
     * @param obj 参数
     */
    private void sendMessage(int what,Object obj){
        // obtainMessage takes a pooled message already targeted at myHandler, and sendToTarget
        // queues it for handleMessage at once.
        android.os.Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }
    
    /**
     * 发送消息
     * @param what 消息what
     * @param obj 参数
     */
    private void sendMessage(int what,Object obj,long time){
        android.os.Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        // The delay is in milliseconds; the switch callbacks pass 1000, so a rejected change is
        // shown for a second before the switch reverts.
        myHandler.sendMessageDelayed(msg, time);
    }

    @Override
    public void init() {
        // Sets up the title bar, then the switch listeners, then the visibility of the account
        // row.
        initTileBar();
        initSwitch();
        initView();

    }

	private void initView() {
		// Calling equals on the literal keeps a null user type, as left by logout, from throwing;
		// null or any other value hides the row.
		if("Individuals".equals(APPSPManager.getUser_type())){
			ly_home_account.setVisibility(View.VISIBLE);
		}else{
			ly_home_account.setVisibility(View.GONE);
		}
	}

    private void initSwitch() {
        // 初始化switchview的切换事件监听
        acceptMessageSwitch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean isChecked) {
                // The new switch position is sent as a byte, 1 for on and 0 for off.
                ModifyAcceptNotificationParam modifyNotificationParam = new ModifyAcceptNotificationParam();
                modifyNotificationParam.setReceive((byte) (isChecked ? 1 : 0));
                Service.getInstance().modifyAcceptNotification(modifyNotificationParam,
                        new ServiceResultProcessor() {
                            @Override
                            public void process(ServiceResult result) {
                                ModifyAcceptNotificationResult modifyNotificationResult = (ModifyAcceptNotificationResult) result;
                                // A non-zero result is a failure and schedules the revert; on 0
                                // the current switch status, not isChecked, picks which
                                // confirmation hint to show.
                                if (modifyNotificationResult.getResult() != 0) {
                                    sendMessage(REFRESH_NOTIFICATION ,getResources().getString(R.string.operation_failure_hint),1000);
                                } else {
                                    if (acceptMessageSwitch.getSwitchStatus()) {
                                    	sendMessage(10000,getResources().getString(
                                                R.string.accept_message_notification_hint));
                                    } else {
                                    	sendMessage(10000,getResources().getString(
                                                R.string.shield_message_notification_hint));
                                    }
                                }
                            }
                        });
            }
        });
        
        // Same request-and-revert pattern as the message switch, using the remote viewing request
        // and its own hints.
        acceptLiveTelecastSwitch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean isChecked) {
            	ModifyAcceptRemoteViewingParam modifyAcceptRemoteViewingParam = new ModifyAcceptRemoteViewingParam();
            	modifyAcceptRemoteViewingParam.setReceive((byte) (isChecked?1:0));
                Service.getInstance().modifyAcceptRemoteViewing(modifyAcceptRemoteViewingParam,
                        new ServiceResultProcessor() {
                            @Override
                            public void process(ServiceResult result) {
                            	ModifyAcceptRemoteViewingResult modifyAcceptRemoteViewingResult = (ModifyAcceptRemoteViewingResult) result;
                                if (modifyAcceptRemoteViewingResult.getResult() != 0) {
                                	sendMessage(REFRESH_REMOTEVIEWING,getResources().getString(R.string.operation_failure_hint),1000);
                                } else {
                                    if (acceptLiveTelecastSwitch.getSwitchStatus()) {
                                    	sendMessage(10000,getResources().getString(
                                                R.string.accept_live_telecast_hint));
                                    } else {
                                    	sendMessage(10000,getResources().getString(
                                                R.string.shield_live_telecast_hint));
                                    }
                                }
                            }
                        });
            }
        });
    }

    private void refreshUserData() {
    	// 显示手机号
        UserData userData = Service.getInstance().getUserData();
        // Without user data only the account and nickname show the visitor hint; sex, avatar and
        // switches keep whatever they showed before.
        if (userData == null) {
            userAccount.setText(getResources().getString(R.string.visitor_loging_hint)+"\t");
            userNickname.setText(getResources().getString(R.string.visitor_loging_hint)+"\t");
        } else {
            userAccount.setText(userData.getUserName());
            // 显示昵称
            userNickname.setText(userData.getNickname());
            // 显示性别
            switch (userData.getSex()) {
	            case MALE:
	            	userSex.setText(getResources().getString(R.string.male_hint)+"\t");
	            	break;
	            case FEMALE:
	            	userSex.setText(getResources().getString(R.string.female_hint)+"\t");
	            	break;
	            case SECRET:
	            	userSex.setText(getResources().getString(R.string.secret_hint)+"\t");
	            	break;
				default:
					break;
			}
            // 显示头像
            File headFile = userData.getHeadPortraitFile();
            Bitmap bitmap = null;
            // The file is decoded only if it exists; decodeFile returns null on an unreadable
            // image, which also falls back to the default head drawable.
            if (headFile != null && headFile.exists()) {
                bitmap = BitmapFactory.decodeFile(headFile.getAbsolutePath());
            }
            if (bitmap != null) {
                headImgCircular.setImageBitmap(bitmap);
            } else {
            	headImgCircular.setImageResource(R.drawable.icon_default_head);
            }
            // 是否接收推送消息
            acceptMessageSwitch.setSwitchStatus(userData.isRecvPushMessage());
            // Setting the status here may come before or after a user tap, so this reflects the
            // stored value, not a pending server change.
            acceptLiveTelecastSwitch.setSwitchStatus(userData.isRecvLiveTelecastInvitation());
        }
    }

    private void initTileBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.user_manager_hint));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a successful return from the head request is handled; a cancelled picker or any
    	// other request code is ignored.
    	if(resultCode == RESULT_OK && requestCode==REQEST_CODE_HEAD){
    		checkHeaderImage();
    	}
    }

    private void checkHeaderImage(){
    	// Loads the cropped photo from the path kept by CropUtil; a null Jpeg means it could not
    	// be read, so a failure toast is shown and no request is sent.
    	String path = CropUtil.getRealFilePath();
    	Jpeg jpeg = FileUtils.loadJpegFromTestFile(path);
    	if(jpeg==null){
    		sendMessage(MODIFY_HEADER_FAILED,null);
    	}else{
    		ModifyHeadPortraitParam modifyHeadPortraitParam = new ModifyHeadPortraitParam();
    		modifyHeadPortraitParam.setHeadPortrait(jpeg);
    		Service.getInstance().modifyHeadPortrait(modifyHeadPortraitParam, new ServiceResultProcessor(){
				@Override
				public void process(final ServiceResult result) {
					ModifyHeadPortraitResult modifyHeadPortraitResult = (ModifyHeadPortraitResult) result;
					// A result of 0 is success; its handler shows a success toast and calls
					// refreshUserData, which rereads the user data and repaints the avatar from
					// its head file.
					if(modifyHeadPortraitResult.getResult()!=0){
						sendMessage(MODIFY_HEADER_FAILED,null);
					}else{
						sendMessage(MODIFY_HEADER_SUCCESS,null);
					}
				}
    		});
    	}
    }

}
