/*
 * Screen for a viewer watching another user's live broadcast: it shows the incoming video, offers
 * push-to-talk, shows the caller's avatar and the device's street address, and lets the viewer end
 * the session. Work from callbacks and a background thread is posted as message codes to
 * mainHandler, and all view updates happen in its handleMessage. The session starts in init, with
 * monitoring and a cancel-event listener. It ends either when the service reports a cancellation
 * or when the user confirms the exit dialog; both paths stop monitoring and finish the activity.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torneto.service.SDKSPManager;
import com.torneto.service.net.type.Jpeg;
import com.torneto.service.net.util.AudioStatusProcessor;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.event.CancelLiveTelecastEvent;
import com.torneto.service.service.param.GetHeadPortraitParam;
import com.torneto.service.service.param.StartMonitorParam;
import com.torneto.service.service.result.GetHeadPortraitResult;
import com.torneto.service.service.result.GetPositionResult;
import com.torneto.service.util.FileUtils;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.map.BMapUtil;

/**
 * The layout is inflated and the annotated fields are injected from it before init runs, so every
 * view field can be used from init onward.
 */
@ContentView(R.layout.activity_livecast)
public class WatchLiveTelecastActivity extends TitleViewActivity{

	@ViewInject(R.id.txt_livecast_info)
	private TextView txt_livecast_info;
	
	@ViewInject(R.id.btn_livecast_receive_speak)
	private Button btn_livecast_receive_speak;
	
	@ViewInject(R.id.surfaceViewMonitor)
	private SurfaceView surfaceViewMonitor;
	
	@ViewInject(R.id.tv_livecast_signal)
    private TextView tv_livecast_signal;  
	
	@ViewInject(R.id.img_livecast_header)
	private ImageView img_livecast_header; //头像
	
	@ViewInject(R.id.img_livecast_initiator_speak)
    private ImageView img_livecast_initiator_speak; 
	
	@ViewInject(R.id.tv_main_gps)
	private TextView tv_main_gps;
	
	/**
	 * Taken from the talk button's background, so that background must be an AnimationDrawable or
	 * the cast in initView throws.
	 */
	private AnimationDrawable receiveSpeakAnimation; //接收说话动画
	
	private AnimationDrawable initiatorSpeakAnimation; //直播发起者说话
	
	/**
	 * SPEAK_ANIMATION_START and SPEAK_ANIMATION_STOP are handler message codes sent from the audio
	 * status callback in startMonitor.
	 */
	private final int SPEAK_ANIMATION_START = 20;
	
	private final int SPEAK_ANIMATION_STOP = 21;
	
	private Service service; //核心服务
	
	private final int GEO_LOCATION = 22;  //反地理编码
	
	//更新UI
	private static final int HANDLE_LIVE_TELECAST_RESULT = 10;
	
	private static final int HANDLE_JOIN_LIVE_TELECAST_RESULT  =12;
	
	private static final int UPDTATE_OTHER_HEADER = 16;
	
	private static final int JOIN_LIVE_TELECAST_RESULT = 14;
	
	private static final int START_LIVE_TELECAST_SUCCEED = 7;
	
	private static final int START_LIVE_TELECAST_FAIL = 8;
	
	private static final	int LIVE_TELECAST_CANCELLED = 15;
	
	private Context mContext;
	
	/**
	 * Written by the avatar thread and read by updateOtherHeader; it stays null when the avatar
	 * query fails.
	 */
	private Jpeg otherJpeg;
	
	/**
	 * Holds at most one geocoder at a time; it is replaced for each location message and released
	 * in onDestroy.
	 */
	private GeoCoder mSearch; //反地理编码
	
	/**
	 * The order matters: service must be set before the touch listener or the location query use
	 * it, and initView must size the surface before initVideo hands its holder to the monitor.
	 */
	@Override
	public void init() {
		service = Service.getInstance();
		mContext = this.getApplicationContext();
		initTitleBar();
		initView();
		initVideo();
		getTermCurLocation();
	}

	public class MyLocationListenner implements BDLocationListener,OnGetGeoCoderResultListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
		}
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		/**
		 * On a null or failed result the address view is left as it was, hidden unless an earlier
		 * lookup succeeded.
		 */
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 没有检测到位置结果。
				return;
			} else {
				tv_main_gps.setVisibility(View.VISIBLE);
				tv_main_gps.setText(result.getAddress());
			}
			
		}
	}
	
	private void initView() {
		// The broadcaster's nickname comes from the launching intent and is put into the hint
		// text.
		txt_livecast_info.setText(String.format(getResources().getString(R.string.livecast_info_hint), getIntent().getStringExtra("nickName")));
		btn_livecast_receive_speak.setOnTouchListener(new PressToSpeakListen());
		receiveSpeakAnimation = (AnimationDrawable)btn_livecast_receive_speak.getBackground();
		initiatorSpeakAnimation = (AnimationDrawable)img_livecast_initiator_speak.getBackground();
		getOurUserHeader(getIntent().getStringExtra("userName"));
		// Sizes the video at 16:9 from the window width, using integer division; for example, a
		// width of 1080 gives 1080*9/16 = 607.
		int height = getWindowWith() * 9 / 16;
		surfaceViewMonitor.getHolder().setFixedSize(getWindowWith(), height);
		// Gives the signal overlay the same height as the video so that it covers the video area.
		tv_livecast_signal.setHeight(height);
	}
	
	private void initVideo() {
		startMonitor(true);
		registCancelLivecast();
	}
	
	/**
	 * Asks the service for the terminal's position, converts it to map coordinates, and posts it
	 * as GEO_LOCATION so that the reverse geocoding starts from mainHandler. A failed locate sends
	 * nothing, so no address is shown.
	 */
	protected void getTermCurLocation() {
        service.getPosition(new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult serviceResult) {
                GetPositionResult result = (GetPositionResult) serviceResult;
                if (result.isLocateSucceed()) {
                	Location location = result.getLocation();
    				LatLng curLatLng = BMapUtil.GPSToBaiduMapGPS(location);// 中文网GPS和百度地图的GPS不同。
                	
    				Message msg = mainHandler.obtainMessage();
                    msg.what = GEO_LOCATION;
                    msg.obj = curLatLng;
                    msg.sendToTarget();
                }
            }
        });
    }
	
	/**
	 * When the service reports CancelLiveTelecastEvent, LIVE_TELECAST_CANCELLED is posted, and
	 * mainHandler then stops monitoring and closes the screen.
	 */
	private void registCancelLivecast() {
		Service.getInstance().registerServiceEventProcessor(CancelLiveTelecastEvent.class, new ServiceEventProcessor() {
			
			@Override
			public void process(ServiceEvent event) {
				mainHandler.sendEmptyMessage(LIVE_TELECAST_CANCELLED);
			}
			
			@Override
			public Class<? extends ServiceEvent> expectedEventType() {
				return CancelLiveTelecastEvent.class;
			}
		});
	}
	
	/**
	 * Binds the service's video output to this surface; withAudio picks monitor type 1 or 0, and
	 * the audio callback drives the broadcaster's speaking animation.
	 */
	private void startMonitor(boolean withAudio) {
		Service service = Service.getInstance();
		StartMonitorParam param = new StartMonitorParam();
		// 1: 视频和音频, 0: 仅视频
		param.setMonitorType(withAudio ? (byte) 1 : (byte) 0);
		// 音频输出状态
		param.setAudioStatusProcessor(new AudioStatusProcessor() {
			@Override
			public void notifyAudioStatus(boolean isSpeaking) {
				// The callback sends a message instead of touching the animation directly, so the
				// animation is only started or stopped in mainHandler.
				Message msg = mainHandler.obtainMessage();
				if(isSpeaking) {
					msg.what = SPEAK_ANIMATION_START;
				} else {
					msg.what = SPEAK_ANIMATION_STOP;
				}
				msg.sendToTarget();
			}
		});
		param.setSurfaceHolder(surfaceViewMonitor.getHolder());
		service.startMonitor(param, null);
	}
	
	private void stopMonitor() {
		Service service = Service.getInstance();
		service.stopMonitor(null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}
		super.onDestroy();
	}

	/**
	 * Push-to-talk: the device talks while the button is held and goes back to listening on
	 * release.
	 */
	class PressToSpeakListen implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				receiveSpeakAnimation.start();
				service.speak();
				// Returning true for the down event is what makes Android deliver the later move
				// and up events to this listener.
				return true;
			case MotionEvent.ACTION_MOVE:
				return true;
			case MotionEvent.ACTION_UP:
			// Cancel is handled like up, so an interrupted gesture still switches back to
			// listening.
			case MotionEvent.ACTION_CANCEL:
				receiveSpeakAnimation.stop();
				// Resets the animation to its first frame so the button shows at rest.
				receiveSpeakAnimation.selectDrawable(0);
				service.listen();
				return true;
			default:
				return false;
			}
		}
	}
	
	/**
	 * The back arrow and the right-hand close button both route to the same confirmation dialog.
	 */
	private void initTitleBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent("现场直播");
		super.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelLiveTelecastConnect();
			}
			
		});
		initRightView("关闭直播");
		setRightViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelLiveTelecastConnect();
			}
			
		});
	}
	
	@OnClick({R.id.btn_livecast_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_livecast_cancel:
            	 cancelLiveTelecastConnect();
                break;
        }
    }
	
	/**
	 * Runs getHeadPortrait on its own thread because it returns its result directly instead of
	 * through a callback.
	 */
	private void getOurUserHeader(final String username) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Service service = Service.getInstance();
				GetHeadPortraitParam getHeadPortraitParam = new GetHeadPortraitParam(true);
				getHeadPortraitParam.setUserName(username);
				GetHeadPortraitResult getHeadPortraitResult = service.getHeadPortrait(getHeadPortraitParam);
				// Only a successful query sets otherJpeg; the update message is sent either way,
				// so a failure shows the fallback icon.
				if (getHeadPortraitResult.isQuerySucceed()) {
					otherJpeg = getHeadPortraitResult.getHeadPortrait();
				}
				FileUtils.saveJpegToTestFile(SDKSPManager.getUserName(), getHeadPortraitResult.getHeadPortrait(), username+".jpg");
				mainHandler.sendEmptyMessage(UPDTATE_OTHER_HEADER);
			}
		}).start();
	}
	
	/**
	 * The back key's down event is consumed and replaced by the confirmation dialog, so the
	 * default back handling never sees it. All other key events go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 捕捉后退事件
			if (!isFinishing()) {
				cancelLiveTelecastConnect();
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	

	/**
	 * Asks before leaving; confirming ends the broadcast session and closes the screen, and
	 * cancelling only closes the dialog.
	 */
	private void cancelLiveTelecastConnect() {
		AlertTool.warn(mContext, "提示", "是否取消直播", "确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitLivecast();
				finish();
			}
			
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertTool.dismiss();
			}
		});
	}
	
	/**
	 * Tells the service to cancel the broadcast, then stops the video and audio monitor, then
	 * finishes.
	 */
	private void exitLivecast() {
		Service.getInstance().cancelLiveTelecast(null);
		stopMonitor();
		finish();
	}

	/**
	 * 更新对方终端的头像
	 */
	protected void updateOtherHeader() {
		// Decodes the stored JPEG bytes; a null or empty image falls back to the launcher icon.
		if (otherJpeg != null && otherJpeg.getData().length > 0) {
			img_livecast_header.setImageBitmap(BitmapFactory.decodeByteArray(otherJpeg.getData(), 0, otherJpeg.getData().length));
		} else {
			img_livecast_header.setImageResource(R.drawable.ic_launcher);
		}
	}
	
	/**
	 * It is created with no Looper argument, so it runs its messages on the thread that builds the
	 * activity. Every message code posted in this class is handled here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START_LIVE_TELECAST_SUCCEED:
				// pDialog may be null or already hidden; it is only dismissed when it is showing.
				if(pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				AlertTool.warn(WatchLiveTelecastActivity.this, "Start live telecast succeed");
				break;
			case START_LIVE_TELECAST_FAIL:
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// For this and the other result codes, msg.obj is expected to be a String and is
				// shown as-is.
				String failedMsg = (String) msg.obj;
				AlertTool.warn(WatchLiveTelecastActivity.this, "Start live telecast fail:" + failedMsg);
				break;
			case SPEAK_ANIMATION_START:
				initiatorSpeakAnimation.start();
				break;
			case SPEAK_ANIMATION_STOP:
				initiatorSpeakAnimation.stop();
				initiatorSpeakAnimation.selectDrawable(0);
				break;
			case HANDLE_LIVE_TELECAST_RESULT:
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				String errorStr = (String) msg.obj;
				AlertTool.warn(WatchLiveTelecastActivity.this, errorStr);
				break;
			case UPDTATE_OTHER_HEADER:
				updateOtherHeader();
				break;
			case HANDLE_JOIN_LIVE_TELECAST_RESULT:
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				String errorStrJoin = (String) msg.obj;
				AlertTool.warn(WatchLiveTelecastActivity.this, errorStrJoin);
				break;
			case JOIN_LIVE_TELECAST_RESULT:
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				String joinResult = (String) msg.obj;
				AlertTool.warn(WatchLiveTelecastActivity.this, joinResult);
				break;
			// Reached from the cancel event; it stops the monitor and closes without asking.
			case LIVE_TELECAST_CANCELLED:
				AlertTool.warn(WatchLiveTelecastActivity.this, "直播被取消");
				stopMonitor();
				finish();
				break;
			case GEO_LOCATION: // 反地理编码
				LatLng curLatLng = (LatLng) msg.obj;
				//逆地理编码，传入经纬度，监听器处理返回结果。
				if (mSearch != null) {
					// Releases the previous geocoder before creating a new one, so repeated
					// location messages never leave two alive.
					mSearch.destroy();
				}
				mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(new MyLocationListenner());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(curLatLng));
				break;
			}
		}
	};
}
