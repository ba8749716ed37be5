/*
 * Shows a live broadcast screen: the nickname from the launching intent goes into a text view, and
 * the user's head portrait is fetched on a background thread, then drawn once mainHandler gets the
 * update message. A processor registered for the service's cancel event only posts a message, so
 * the warning, the teardown in exitLivecast and finish all run on the main thread. The cancel
 * button and the back key both open one confirm dialog whose confirm branch takes the same
 * exitLivecast path. otherJpeg is the one piece of state handed from the loader thread to the
 * handler.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torneto.service.SDKSPManager;
import com.torneto.service.net.type.Jpeg;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.event.CancelLiveTelecastEvent;
import com.torneto.service.service.param.GetHeadPortraitParam;
import com.torneto.service.service.result.GetHeadPortraitResult;
import com.torneto.service.util.FileUtils;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.view.CircularImage;

/**
 * 开始直播详情类
 */

@ContentView(R.layout.activity_start_livecast)
public class LiveTelecastActivity extends BaseActivity
{
    @ViewInject(R.id.iv_livecast_header)
    private CircularImage iv_livecast_header;
    
    @ViewInject(R.id.tv_livecast_user)
    private TextView tv_livecast_user;
    
    private Context mContext;
    
    /**
     * Written only by the loader thread, and only when the portrait query succeeds; read on the
     * main thread by updateOtherHeader, so it stays null after a failed query.
     */
    private Jpeg otherJpeg;
    
    /**
     * Message codes known only to mainHandler; they just need to differ from each other.
     */
    private static final int UPDTATE_OTHER_HEADER = 16;
    
    private static final int LIVE_TELECAST_CANCELLED = 15;
    
    /**
     * Built without a Looper argument during activity construction, so it is bound to the main
     * thread and handleMessage may touch views; background callers post here instead of touching
     * the UI.
     */
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case UPDTATE_OTHER_HEADER:
                    updateOtherHeader();
                    break;
                case LIVE_TELECAST_CANCELLED:
                    // 直播已取消
                    AlertTool.warn(LiveTelecastActivity.this,
                            "直播被取消");
                    // exitLivecast already calls finish, so the activity is finished whether or
                    // not the following call runs.
                    exitLivecast();
                    finish();
                    break;
            }
        }
    };
    
    @Override
    public void init()
    {
        // The application context is kept and later passed to AlertTool when the cancel dialog is
        // built.
        mContext = getApplicationContext();
        initView();
        // Registration happens on every init; the processor reaches the UI only through
        // mainHandler.
        registCancelLivecast();
    }
    
    /**
     * 初始化页面UI
     */
    private void initView()
    {
        // If the extra is absent, getStringExtra returns null and the label shows nothing; the
        // "userName" extra is passed on to the portrait query unchanged.
        tv_livecast_user.setText(getIntent().getStringExtra("nickName"));
        // 加载用户头像
        getOurUserHeader(getIntent().getStringExtra("userName"));
    }
    
    /**
     * 界面按钮点击处理方法
     * 
     * @param v
     */
    @OnClick(R.id.btn_livecast_cancel)
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 取消直播
            case R.id.btn_livecast_cancel:
                cancelLiveTelecastConnect();
                break;
        }
    }
    
    protected void updateOtherHeader()
    {
        // A portrait is decoded only when it has at least one byte; a missing or empty portrait
        // falls back to the launcher icon.
        if (otherJpeg != null && otherJpeg.getData().length > 0)
        {
            iv_livecast_header
                    .setImageBitmap(BitmapFactory.decodeByteArray(otherJpeg.getData(),
                            0,
                            otherJpeg.getData().length));
        }
        else
        {
            iv_livecast_header.setImageResource(R.drawable.ic_launcher);
        }
    }
    
    private void registCancelLivecast()
    {
        Service.getInstance()
                .registerServiceEventProcessor(CancelLiveTelecastEvent.class,
                        new ServiceEventProcessor()
                        {
                            
                            @Override
                            public void process(ServiceEvent event)
                            {
                                // process may be called off the main thread, so it only posts the
                                // cancel code and leaves all UI work to mainHandler.
                                mainHandler.sendEmptyMessage(LIVE_TELECAST_CANCELLED);
                            }
                            
                            @Override
                            public Class<? extends ServiceEvent> expectedEventType()
                            {
                                return CancelLiveTelecastEvent.class;
                            }
                            
                        });
    }
    
    /**
     * 直播结束方法
     */
    private void exitLivecast()
    {
        Service service = Service.getInstance();
        // Cancels the broadcast and then stops monitoring, passing null instead of a result
        // processor to both calls.
        service.cancelLiveTelecast(null);
        service.stopMonitor(null);
        finish();
    }
    
    /**
     * 加载当前用户头像
     */
    private void getOurUserHeader(final String username)
    {
        new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                GetHeadPortraitParam getHeadPortraitParam = new GetHeadPortraitParam(
                        true);
                getHeadPortraitParam.setUserName(username);
                GetHeadPortraitResult getHeadPortraitResult = Service.getInstance()
                        .getHeadPortrait(getHeadPortraitParam);
                // otherJpeg is set only on success; on failure it keeps its earlier value.
                if (getHeadPortraitResult.isQuerySucceed())
                {
                    otherJpeg = getHeadPortraitResult.getHeadPortrait();
                }
                // The portrait is written to a file named after the user, for example "alice.jpg",
                // whatever the query outcome.
                FileUtils.saveJpegToTestFile(SDKSPManager.getUserName(),
                        getHeadPortraitResult.getHeadPortrait(),
                        username + ".jpg");
                // Sent on success and failure alike, so the header is always redrawn, showing the
                // fallback icon when no portrait arrived.
                mainHandler.sendEmptyMessage(UPDTATE_OTHER_HEADER);
            }
        }).start();
    }
    
    /**
     * 直播连接取消
     */
    private void cancelLiveTelecastConnect()
    {
        // Confirm tears the broadcast down and closes the screen; the second button only closes
        // the dialog.
        AlertTool.warn(mContext,
                "提示",
                "是否取消直播",
                "确认",
                new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 停止监控，退出
                        exitLivecast();
                        finish();
                    }
                },
                "取消",
                new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        AlertTool.dismiss();
                        
                    }
                });
    }
    
    /**
     * 手机物理回退键 消息拦截
     * 
     *@param event
     *@return dispatch 不处理                      
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean dispatch = false;
        // A back key-down never reaches super, so the default back handling does not close the
        // screen; the user must confirm first.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // The isFinishing check keeps the dialog from opening while teardown is already under
            // way.
            if (!isFinishing())
                cancelLiveTelecastConnect();
            return dispatch;
        }
        
        return super.dispatchKeyEvent(event);
    }
    
}
