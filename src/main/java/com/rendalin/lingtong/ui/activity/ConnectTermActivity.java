/*
 * Runs the screen for a connected terminal: it shows the live picture and offers photo, timed
 * video, push-to-talk voice, camera aiming and rotation, and links to recordings, snapshots and
 * settings. The picture comes either from the Service's monitor, which is given the SurfaceView
 * holder, or, for remote RTMP-type terminals, from a PLMediaPlayer playing a stream URL that is
 * polled from the Service. User actions call Service methods with ServiceResultProcessor
 * callbacks, and those callbacks and the registered ServiceEventProcessors post numbered messages
 * to a static MyHandler that holds the activity weakly and does the UI work. onResume rebuilds
 * views, registers processors, starts monitoring and a 10-second position poll; onPause and onStop
 * undo most of that, and onDestroy disconnects the terminal, releases the wake lock taken in init
 * and ends any RTMP session. Shared flags such as isSnapVideoWorking, isRecAudioOpen, isLand and
 * onPause tie these paths together.
 */
package com.rendalin.lingtong.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.TermFault;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.authority.ExecutableAuthority;
import com.torneto.service.service.authority.PresentAuthority;
import com.torneto.service.service.event.MicrophoneStateEvent;
import com.torneto.service.service.event.TermFaultEvent;
import com.torneto.service.service.event.TermNeedInitializationEvent;
import com.torneto.service.service.param.RotateCameraParam;
import com.torneto.service.service.param.SetRecordAudioParam;
import com.torneto.service.service.param.StartMonitorParam;
import com.torneto.service.service.param.SyncTimeParam;
import com.torneto.service.service.result.GetPositionResult;
import com.torneto.service.service.result.GetTermParamResult;
import com.torneto.service.service.result.ModifyCameraMoveResult;
import com.torneto.service.service.result.RotateCameraResult;
import com.torneto.service.service.result.RtmpHeartBeatResult;
import com.torneto.service.service.result.SetRecordAudioResult;
import com.torneto.service.service.result.SnapPhotoResult;
import com.torneto.service.service.result.SnapVideoResult;
import com.torneto.service.service.result.StartRtmpResult;
import com.torneto.service.service.result.StopRtmpResult;
import com.torneto.service.service.result.SyncTimeResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.introduce.IntroduceManager;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.ScreenOrientationUtil;
import com.rendalin.lingtong.ui.util.TimerUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.util.map.BMapUtil;
import com.rendalin.lingtong.ui.view.CenterRadioButton;
import com.rendalin.lingtong.ui.view.ScrollLayout;
import com.rendalin.lingtong.ui.view.SyncTermTimeAlertDialog;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 连接设备后的主界面：分为拍照、录像、语音
 * 
 */
@ContentView(R.layout.activity_connect_term)
public class ConnectTermActivity extends BaseActivity{
	private final String TAG = ConnectTermActivity.class.getSimpleName();
	/**
	 * Passed unchanged to modifyCameraMove by cameraTurn: the left button sends this value and the
	 * right button the one below.
	 */
	private static final long DEFAULT_CAMERA_MOVE_DEGREE_LEFT = 1045L;
	private static final long DEFAULT_CAMERA_MOVE_DEGREE_RIGHT = 45L;
	/**
	 * Message codes for MyHandler; each must be distinct because handleMessage dispatches on
	 * msg.what alone.
	 */
	private static final int GO_OFFLINE = 1000;
	private static final int GET_TERM_LOCATION_ERROR = 1001;
	private static final int REFRESH_REC_AUDIO_STATUS = 1002;
	private static final int MODIFY_REC_AUDIO_SUCCESS = 1003;
	private static final int MODIFY_REC_AUDIO_FAILED = 1004;
	private static final int REFRESH_TERM_FAULT_TFCARD = 1005;
	private static final int SHOW_INTRODUCE_TERM = 1006; // 显示连接Term时介绍
	private static final int SNAP_VIDEO_ERROR = 1007;
	private static final int SNAP_VIDEO_START = 1008;
	private static final int SNAP_VIDEO_ONTICK = 1009;
	private static final int SNAP_VIDEO_FINISH = 1010;
	private static final int TERM_NEED_SYNC_TIME = 1011;
	private static final int NIGHT_VISION_STATUS = 1012;
	private static final int SNAP_PHOTO_RESULT = 1013;
	private static final int MICROPHONE_STATE_CHANGED = 1014;
	private static final int INIT_TRMP = 1015;
	private static final int SHOW_TOAST = 10000; // 显示提示信息
	private static final int TIMER_INIT_NUMBER = 10; // 设置拍摄视频的定时器初始默认时间
	/**
	 * These three are also the page indexes of scrollLayout, which getRadioButton maps to radio
	 * button ids.
	 */
	private static final int SHOW_TAKE_PHOTO = 0; // 操作界面拍照位置标识
	private static final int SHOW_TAKE_VIDEO = 1; // 操作界面录像位置标识
	private static final int SHOW_TAKE_VOICE = 2; // 操作界面语言位置标识
	/**
	 * In milliseconds; the poll thread in startLocationTimer sleeps this long between requests, so
	 * a stop takes effect only after the current sleep ends.
	 */
	private static final int GET_LOCATION_SLEEP_TIME = 10000; // 获取Term位置的Sleep时间
	/**
	 * In milliseconds: the delay before LongPressCheckTask runs after ACTION_DOWN on the surface.
	 */
	private static final int LONE_PRESS_DELAY = 2000; // 点击屏幕后，超过该时间未抬起视为长按
	@ViewInject(R.id.main_top_menu_title)
	private TextView termName;
	@ViewInject(R.id.main_top_menu_text_operation)
	private TextView changeTerm;
	@ViewInject(R.id.main_top_menu_view_operation)
	private TextView disconnectTerm;
	@ViewInject(R.id.main_surfaceview)
	private SurfaceView surfaceView;
	@ViewInject(R.id.connect_type)
	private TextView connectType; // 连接方式
	@ViewInject(R.id.drive_video)
	private CenterRadioButton driveVideo; // 打开行车记录视频
	@ViewInject(R.id.drive_event)
	private CenterRadioButton driveEvent; // 打开行车事件回放
	@ViewInject(R.id.term_location)
	private TextView termAddress;
	@ViewInject(R.id.textview_device_name)
	private TextView deviceNameTextView;

	@ViewInject(R.id.main_radiogroup)
	private RadioGroup operationRadioGroup;
	@ViewInject(R.id.main_scrolllayout)
	private ScrollLayout scrollLayout;
	@ViewInject(R.id.layout_take_voice)
	private LinearLayout takeVoiceLayout;
	@ViewInject(R.id.button_take_video)
	private ImageView takeVideoBtn;
	@ViewInject(R.id.tfcard_fault)
	private ImageView termFaultTFcard;
	/**
	 * Frame animation taken from the TF card fault icon's background in initView; it runs while a
	 * TF card fault is reported and otherwise rests on frame 0.
	 */
	private AnimationDrawable termFaultTFcardAnimation;

	@ViewInject(R.id.button_take_photo)
	private ImageView takePhotoBtn;
	
	@ViewInject(R.id.count_down_timer)
	private TextView snapVideoTimer; // 拍摄视频计时器

	@ViewInject(R.id.button_take_voice)
	private ImageView takeVoiceBtn;
	@ViewInject(R.id.take_voice)
	private RadioButton takeVoiceRBtn; // 语音输入切换

	@ViewInject(R.id.term_voice)
	private TextView termVoice; // 是否接收REC音频
	/**
	 * Bounds of the REC audio button's left drawable, captured in initView and reused by
	 * refreshRecAudioStatus so the swapped icon keeps the same size; null when the button has no
	 * left drawable.
	 */
	private Rect termVioceRect;
	@ViewInject(R.id.night_vision_manager)
	private TextView nightVisionStatus;
	@ViewInject(R.id.introduce_term)
	private RelativeLayout introduceTerm;
	private IntroduceManager introduceManager;

	private GeoCoder mSearch;
	/**
	 * Set by snapVideoStart and cleared by snapVideoFinish or snapVideoError; while true,
	 * takeVideo and checkRecord only show a toast.
	 */
	private boolean isSnapVideoWorking = false; // 是否正在拍摄视频
	private TimerUtil timerUtil; // 拍摄视频定时器
	@ViewInject(R.id.take_operation_layout)
	private RelativeLayout takeOperationLayout; // 拍照、录像、语音主界面
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread constructing
	 * the activity; every sendMessage call in this class goes through it.
	 */
	private MyHandler myHandler = new MyHandler(this);
	// 长按
	private Timer longPressCheckTimer;
	/**
	 * True from ACTION_DOWN until either the long-press task runs or ACTION_UP handles a short
	 * press; it is only read and written while holding longPressCheckSync, because the task runs
	 * on the Timer thread.
	 */
	private boolean longPressCheckSchedule;
	private TimerTask longPressCheckTask;
	private Object longPressCheckSync = new Object();

	/**
	 * Sends RTMP heartbeats to the Service while a stream URL is in use; created by
	 * startRtmpHeartBeat and cancelled by stopRtmpHeartBeat.
	 */
	private Timer rtmpHeartBeatTimer;
	private RtmpHeartBeatTask rtmpHeartBeatTask;

	private GetRtmpUrlCountdownTimer getRtmpUrlCountdownTimer;
	
	/**
	 * Local copy of the terminal's REC audio setting: loaded by getRecAudioStatus, flipped by
	 * setAcceptRecAudio on success and overwritten by each MicrophoneStateEvent.
	 */
	private boolean isRecAudioOpen = false; // 是否接收Term的音频
	private AnimationDrawable speakAnimation;
	/**
	 * Last term parameters from getNightVisionInfo; nightVisionManager reads the night vision
	 * status from it, so it is null until the first result arrives.
	 */
	private GetTermParamResult terminalInfo;
	private ScreenOrientationUtil screenOrientation;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Loop condition of the location poll thread; cleared by stopLocationTimer and
	 * resetLocationTimer.
	 */
	private boolean isCanGetLocation = true;
	/**
	 * Generation counter for location poll threads: each startLocationTimer increments it, and a
	 * thread whose captured round no longer matches exits, so only the newest loop keeps issuing
	 * requests. Volatile because the poll threads read it.
	 */
	private volatile int locationRound;
	/**
	 * True when the current configuration is landscape; set in initView and used to skip the
	 * address and night vision views, which are not shown in landscape.
	 */
	private boolean isLand;
	/**
	 * Monitor shared by showIntroduceTerm, which waits on it, and the introduce_term click, which
	 * notifies it.
	 */
	private Object introduceLock = new Object();
	
	public ConnectTermActivity() {
	}

	/**
	 * Sets up the geocoder, orientation helper, introduction manager and video timer, takes the
	 * screen wake lock through setLockPatternEnabled(false) and asks for microphone permission.
	 */
	@Override
	public void init() {
		mSearch = GeoCoder.newInstance();
		screenOrientation = ScreenOrientationUtil.getInstance();
		introduceManager = IntroduceManager.getInstance();
		initTimerUtil();
		registerTermInitializationProcessor();
		setLockPatternEnabled(false); // 设置wakelcok
		checkPermission();
	}

	/**
	 * Called from each onResume; onStop removes the fault and initialization processors again,
	 * while the microphone processor is removed in onDestroy.
	 */
	private void registerProcessor() {
		registerTermFaultEvent();
		registerIntroduceProcessor();
		registerMicrophoneStateEvent();
		registerTermInitializationProcessor();
	}

	private void deRegisterProcessor() {
		Service.getInstance().deRegisterServiceEventProcessor(TermFaultEvent.class);
		Service.getInstance().deRegisterServiceEventProcessor(TermNeedInitializationEvent.class);
	}
	
	/**
	 * Shared callback for snapPhoto and snapVideo, told apart by result type; for both, result
	 * code 4 is treated as success. A successful video request starts timerUtil, whose onStart
	 * posts SNAP_VIDEO_START, and a failed one posts SNAP_VIDEO_ERROR. Photo results of either
	 * kind post SNAP_PHOTO_RESULT, which re-enables the button that takePhoto disabled.
	 */
	private ServiceResultProcessor serviceResultProcessor = new ServiceResultProcessor() {
		@Override
		public void process(ServiceResult serviceResult) {
			if(serviceResult instanceof SnapVideoResult){
				SnapVideoResult result = (SnapVideoResult)serviceResult;
				if(result.getResult() == 4){
					startSnapTimer();  // 开始计时
				} else {
					sendMessage(SNAP_VIDEO_ERROR, null);
				}
			} else if(serviceResult instanceof SnapPhotoResult) {
				SnapPhotoResult result = (SnapPhotoResult)serviceResult;
				if(result.getResult() == 4){
					sendMessage(SNAP_PHOTO_RESULT, getResources().getString(R.string.snap_success));
				} else {
					sendMessage(SNAP_PHOTO_RESULT, getResources().getString(R.string.snap_error));
				}
			}
		}
	};

	/**
	 * Applies the selected terminal's connection type to the views; it runs on every resume and
	 * configuration change. With no selected terminal it posts GO_OFFLINE and finishes. Wi-Fi
	 * connections show the driving record buttons and drop the voice page; remote connections hide
	 * the driving buttons and keep push-to-talk.
	 */
	private void initView() {
		TermInfo termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
		boolean isWifhConnect = false; // 是否是wifi连接，默认false
		if(termInfo == null){
			sendMessage(GO_OFFLINE, null);
		} else {
			isWifhConnect = termInfo.isWifi();
		}
		// 2 is Configuration.ORIENTATION_LANDSCAPE.
		isLand = getResources().getConfiguration().orientation == 2;
		// Read a second time; when it is null the screen finishes, although GO_OFFLINE was already
		// queued by the check above.
		final TermInfo term = Service.getInstance().getTermManager().getSelectedTerminal();
		if(term == null){
			finish();
		} else {
			connectType.setText(isWifhConnect ? getResources().getString(R.string.wifi_connect) : getResources().getString(R.string.remote_connect));
			
			if(!isLand){ // 横屏不显示此项
				driveVideo.setVisibility(isWifhConnect ? View.VISIBLE : View.GONE); // 只有wifi
				driveEvent.setVisibility(isWifhConnect ? View.VISIBLE : View.GONE); // 只有wifi
				
				if (termInfo != null) {
					// Joins type, module and serial with dashes, for example type A, module B and
					// serial 7 give A-B-7.
					deviceNameTextView.setText(termInfo.getMc_type3() + "-" + termInfo.getMc_module() + "-"
							+ termInfo.getSerial());
				}
			}

			takeVoiceLayout.setVisibility(isWifhConnect ? View.GONE : View.VISIBLE); // 只有远程控制才有语音侦听
			takeVoiceRBtn.setVisibility(isWifhConnect ? View.GONE : View.VISIBLE);
			// Push-to-talk: PressToSpeakListen calls termStatusWithSpeak on press and
			// termStatusWithListen on release.
			takeVoiceBtn.setOnTouchListener(new PressToSpeakListen());
			// The button's image must be an AnimationDrawable; the cast throws otherwise.
			speakAnimation = (AnimationDrawable) takeVoiceBtn.getDrawable();
			// wifi模式下 去掉 语音项
			if (isWifhConnect) {
				// Takes the voice page out of scrollLayout so it cannot be swiped to.
				scrollLayout.removeView(takeVoiceLayout);
			}

			termFaultTFcardAnimation = (AnimationDrawable) termFaultTFcard.getBackground();

			// Address visibility follows the location authority; INVISIBLE keeps the view's space
			// in the layout.
			PresentAuthority addressAuth = AuthorityManager.getInstance().canShowLocationAddress();
			if(!isLand){
				termAddress.setVisibility(addressAuth.isVisible() ? View.VISIBLE : View.INVISIBLE);
			}
			
			// Index 0 of getCompoundDrawables is the left drawable.
			Drawable[] drawables = termVoice.getCompoundDrawables();
			Drawable left = drawables[0];
			
			if(left != null){
				termVioceRect = left.getBounds();
			} else {
				termVioceRect = null;
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility") 
	private void initOperationView() {
		scrollLayout.setMoveEventListenter(new ScrollLayout.MoveEventListenter() {
			@Override
			public void moveRight(int moveRightIndex) {
				operationRadioGroup.check(getRadioButton(moveRightIndex));
			}

			@Override
			public void moveLeft(int moveLeftIndex) {
				operationRadioGroup.check(getRadioButton(moveLeftIndex));
			}

			@Override
			public void moveReset() {
				// 主要处理用户划下去之后，如果langButton被选中状态，会出现动画无效的情况
				termStatusWithListen();
			}
		});
	}
	
	/**
	 * Installs the surface touch handler that tells a tap from a long press. ACTION_DOWN schedules
	 * a LongPressCheckTask LONE_PRESS_DELAY ms later; if the finger lifts first, the task is
	 * cancelled and the tap point is sent as a camera aim, otherwise the task resets the camera
	 * and the lift sends nothing.
	 */
	private void initLongPress(boolean isLong){
		// The Timer is kept across resumes and cancelled only in onDestroy.
		if(longPressCheckTimer == null){
			longPressCheckTimer = new Timer();
		}
		longPressCheckSchedule = false;
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
		    	if(event.getAction() == MotionEvent.ACTION_DOWN){
		    		synchronized (longPressCheckSync) {
		        		// A new press cancels any still-pending task, so only the latest press can
		        		// count as long.
		        		if(longPressCheckTask != null){
		        			longPressCheckTask.cancel();
		        		}
		        		longPressCheckTask = new LongPressCheckTask();
		        		longPressCheckTimer.schedule(longPressCheckTask, LONE_PRESS_DELAY);
		        		longPressCheckSchedule = true;
					}
		    	} else if(event.getAction() == MotionEvent.ACTION_UP){
		    		synchronized (longPressCheckSync) {
	        			if(longPressCheckTask != null){
	        				longPressCheckTask.cancel();
	        			}
	        			
		    			// Still true only when the long-press task has not run, so this lift ends
		    			// a short press.
		    			if(longPressCheckSchedule){ // 如果没有执行长按代码，就开始执行短按代码
			        		longPressCheckSchedule = false;
							Logger.log("short press");
							
							float x = event.getX();
					        float y = event.getY();
					        
					        int w = surfaceView.getWidth();
					        int h = surfaceView.getHeight();
					        
					        // Maps the touch point onto a 320x240 grid whatever the view size;
					        // e.g. x=540 on a 1080-wide view gives 320*540/1080 = 160, and y=300
					        // on a 600-high view gives 240*300/600 = 120.
					        int stdX = (int)(320.0f * x / (float)w);
					        int stdY = (int)(240.0f * y / (float)h);
					        
					        RotateCameraParam param = new RotateCameraParam();
					        // Mode 0 with a point and speed is the aiming request; cameraTurnReset
					        // and LongPressCheckTask send mode 1 without a point.
					        param.setMode((byte) 0);
					        param.setX(stdX);
					        param.setY(stdY);
					        param.setSpeed((byte)2);
					        Service.getInstance().rotateCamera(param, new ServiceResultProcessor() {
					        	@Override
					        	public void process(ServiceResult serviceResult) {
					        		Logger.log("rotate result:%s" , serviceResult.getResultDescription());
					        	}
					        });
						}
		    		}
		    		// This listener consumes every event by returning true, so performClick is
		    		// called on each lift to keep the surface's click behaviour.
		    		v.performClick();
		    	}
				return true;
			}
		});
	}
	
	/**
	 * Lets IntroduceManager show the terminal introduction and block until the user dismisses it.
	 * showIntroduceTerm posts SHOW_INTRODUCE_TERM and then waits on introduceLock until the
	 * introduce_term click notifies, so it must be called off the handler's thread or the view
	 * would never be shown. The connect and bind introductions return true without showing
	 * anything.
	 */
	private void registerIntroduceProcessor(){
		introduceManager.setIntroduceListener(new IntroduceManager.IntroduceListener() {
			@Override
			public boolean showIntroduceTerm() { // 显示介绍并等待用户关闭
				sendMessage(SHOW_INTRODUCE_TERM, null);
				synchronized (introduceLock) {
					try {
						introduceLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return false;
			}

			@Override
			public boolean showIntroduceConnect() {
				return true;
			}

			@Override
			public boolean showIntroduceBind() {
				return true;
			}
		});
	}

	/**
	 * Each TermNeedInitializationEvent posts TERM_NEED_SYNC_TIME, which builds the time-sync
	 * dialog on the handler's thread.
	 */
	private void registerTermInitializationProcessor() {
		Service.getInstance().registerServiceEventProcessor(TermNeedInitializationEvent.class,
				new ServiceEventProcessor() {
					@Override
					public void process(ServiceEvent event) {
						sendMessage(TERM_NEED_SYNC_TIME, null);
					}

					@Override
					public Class<? extends ServiceEvent> expectedEventType() {
						return TermNeedInitializationEvent.class;
					}
				});
	}

	/**
	 * Only TF card faults are handled: the event's isHappen flag is posted as
	 * REFRESH_TERM_FAULT_TFCARD to show or hide the fault icon; other faults are ignored.
	 */
	private void registerTermFaultEvent() {
		Service.getInstance().registerServiceEventProcessor(TermFaultEvent.class, new ServiceEventProcessor() {
			@Override
			public void process(ServiceEvent event) {
				TermFaultEvent resultEvent = (TermFaultEvent) event;
				switch (resultEvent.getTermFault()) {
				case TF_CARD:
					Message msg = myHandler.obtainMessage();
					msg.what = REFRESH_TERM_FAULT_TFCARD;
					msg.obj = resultEvent.isHappen();
					msg.sendToTarget();
					break;
				default:
					// do nothing
				}
			}

			@Override
			public Class<? extends ServiceEvent> expectedEventType() {
				return TermFaultEvent.class;
			}
		});
	}

	/**
	 * Posts the terminal's microphone state as a Boolean so refreshMicrophoneState can update
	 * isRecAudioOpen and the button background.
	 */
	private void registerMicrophoneStateEvent() {
		Service.getInstance().registerServiceEventProcessor(MicrophoneStateEvent.class, new ServiceEventProcessor() {
			@Override
			public void process(ServiceEvent event) {
				MicrophoneStateEvent result = (MicrophoneStateEvent) event;
				sendMessage(MICROPHONE_STATE_CHANGED, result.isOpen());
			}

			@Override
			public Class<? extends ServiceEvent> expectedEventType() {
				return MicrophoneStateEvent.class;
			}
		});
	}

	/**
	 * Single xUtils click handler for all the listed ids.
	 */
	@OnClick({ R.id.take_photo, R.id.take_video, R.id.take_voice, R.id.button_take_photo, R.id.button_take_video, R.id.camera_turn_right,
			R.id.camera_turn_reset, R.id.camera_turn_left, R.id.main_top_menu_view_operation, R.id.drive_video, R.id.drive_event,
			R.id.main_top_menu_text_operation, R.id.change_scrren_status, R.id.night_vision_manager, R.id.introduce_term, R.id.term_voice,
			R.id.setting, R.id.snap_photo })
	private void onClick(View view) {
		// Disconnect, change terminal and screen rotation stay usable without a login; every other
		// button first needs the selected terminal's state to be LOGIN, otherwise a toast is shown
		// and nothing else happens.
		if (view.getId() != R.id.main_top_menu_view_operation && view.getId() != R.id.main_top_menu_text_operation && view.getId() != R.id.change_scrren_status) { // 如果不是处理这三个按钮的点击事件
			if(Service.getInstance().getTermManager().getSelectedTermState() != ConnectionModule.ConnectionState.LOGIN) {
				
				ToastUtils.showToast(getResources().getString(R.string.p2p_not_connect)); // 提示p2p没有连接成功
				return;
			}
		}
		switch (view.getId()) {
		case R.id.snap_photo:
			checkSnapPhoto();
			break;
		case R.id.setting:
			checkTermSetting();
			break;
		case R.id.take_photo: // 点击切换到拍照
			setViewFliperShow(SHOW_TAKE_PHOTO);
			break;
		case R.id.take_video: // 点击切换到录像
			setViewFliperShow(SHOW_TAKE_VIDEO);
			break;
		case R.id.take_voice: // 点击切换到语音
			setViewFliperShow(SHOW_TAKE_VOICE);
			break;
		case R.id.button_take_photo: // 拍照
			takePhoto();
			break;
		case R.id.button_take_video: // 录像
			takeVideo();
			break;
		case R.id.camera_turn_left:// 向左转动
			cameraTurn(true);
			break;
		case R.id.camera_turn_reset:// 复位
			cameraTurnReset();
			break;
		case R.id.camera_turn_right:// 向右转动
			cameraTurn(false);
			break;
		case R.id.drive_video:// 打开行车记录视频
			checkRecord(false);
			break;
		case R.id.drive_event:// 打开行车事件回放
			checkRecord(true);
			break;
		case R.id.main_top_menu_view_operation:// 关闭当前连接
			disconnectTerm();
			break;
		case R.id.main_top_menu_text_operation:// 更换连接
			changeTerm();
			break;
		case R.id.change_scrren_status:// 设置屏幕方向
			changleSceenModel();
			break;
		case R.id.night_vision_manager: // 夜视仪管理
			nightVisionManager();
			break;
		case R.id.term_voice: // 点击切换是否接受REC音频
			setAcceptRecAudio();
			break;
		case R.id.introduce_term: // Term连接介绍
			// Hides the introduction, records that it need not be shown again and wakes the thread
			// blocked in showIntroduceTerm.
			introduceTerm.setVisibility(View.GONE);
			APPSPManager.setIntroduceTerm(false);
			synchronized (introduceLock) {
				introduceLock.notify();
			}
			break;
		}
	}

	/**
	 * Opens the night vision settings, passing the status from the last getNightVisionInfo result
	 * as the nightVisionType extra, when the authority allows it; otherwise it shows the
	 * authority's message.
	 */
	private void nightVisionManager() {
		ExecutableAuthority authority = AuthorityManager.getInstance().canModifyNightVision();
		if (authority != null && authority.isExecutable()) {
			Intent intent = new Intent(ConnectTermActivity.this, ModifyNightVisionActivity.class);
			intent.putExtra("nightVisionType", terminalInfo.getNightVisonStatus());
			startActivity(intent);
		} else {
			showToast(authority.getErrorMessage());
		}
	}
	
	private void changleSceenModel() {
		if (screenOrientation != null) {
			screenOrientation.toggleScreen();
		}
	}

	/**
	 * Asks the terminal for the opposite of isRecAudioOpen. The flag is flipped only when the
	 * result code is 0, after which MODIFY_REC_AUDIO_SUCCESS redraws the icon and toasts the new
	 * state; e.g. false requests true, and on success the toast reports the open mode. Any other
	 * code leaves the flag unchanged and posts a failure toast.
	 */
	private void setAcceptRecAudio() {
		MobclickAgent.onEvent(this, "ModifyREC");
		SetRecordAudioParam param = new SetRecordAudioParam();
		param.setRecordAudio(!isRecAudioOpen);
		Service.getInstance().setRecordAudio(param, new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				SetRecordAudioResult result = (SetRecordAudioResult)serviceResult;
				if(result.getResult() == 0){
					isRecAudioOpen = !isRecAudioOpen;
					sendMessage(MODIFY_REC_AUDIO_SUCCESS, null);
				} else {
					sendMessage(MODIFY_REC_AUDIO_FAILED, null);
				}
			}
		});
	}
	
	/**
	 * Opens RecorderByCarActivity for recorded video (isEvent false) or event playback (isEvent
	 * true); it is blocked while a timed video capture runs and when the authority denies it.
	 */
	private void checkRecord(boolean isEvent) { 
		if (isSnapVideoWorking) {
			showToast(getResources().getString(R.string.snap_video_is_working));
		} else {
			ExecutableAuthority authority = AuthorityManager.getInstance().canShowDrivingRecord();
			if(authority != null && authority.isExecutable()){
				Intent intent = new Intent(this, RecorderByCarActivity.class);
				intent.putExtra("isEvent", isEvent);
				startActivity(intent);
			} else {
				ToastUtils.showToast(authority.getErrorMessage());
			}
		}

	}

	/**
	 * The photo button stays disabled until snapPhotoResult re-enables it, so a second capture
	 * cannot start before the first one answers; the shutter sound plays when the request is sent,
	 * not on success.
	 */
	private void takePhoto() {
		ExecutableAuthority authority = AuthorityManager.getInstance().canSnapPhoto();
		if(authority != null && authority.isExecutable()){
			MobclickAgent.onEvent(this, "ExecuteSnapPhoto");
			Service.getInstance().snapPhoto(serviceResultProcessor);
			takePhotoBtn.setEnabled(false);
			CommonUtils.playSound(getApplicationContext(), R.raw.snap_photo_shutter); // 拍照的时候响一下声音
		} else {
			ToastUtils.showToast(authority.getErrorMessage());
		}
	}

	/**
	 * Returns push-to-talk to listening: regains music audio focus for the RTMP player, stops the
	 * speaking animation on its first frame, switches the Service to listen and restarts the
	 * orientation tracking that termStatusWithSpeak stopped.
	 */
	public void termStatusWithListen() {
		if(isRtmp()){
			AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);  
		}
		
		speakAnimation.stop();
		speakAnimation.selectDrawable(0);
		Service.getInstance().listen();
		
		screenOrientation.start(this);
	}

	/**
	 * Starts talking: the animation runs, the Service switches to speak, and orientation tracking
	 * stops so the screen does not rotate while the button is held.
	 */
	public void termStatusWithSpeak() {
		if(isRtmp()){ // 说话时释放音频焦点
			AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(null);  
		}
		
		speakAnimation.start();
		Service.getInstance().speak();
		
		screenOrientation.stop();
	}

	/**
	 * Sends the snap-video request only when no capture is running and the authority allows it;
	 * the working flag itself is set later by snapVideoStart, once a successful result has started
	 * the timer.
	 */
	private void takeVideo() {
		if (isSnapVideoWorking) {
			showToast(getResources().getString(R.string.snap_video_is_working));
		} else {
			ExecutableAuthority authority = AuthorityManager.getInstance().canSnapVideo();
			if(authority != null && authority.isExecutable()){
				MobclickAgent.onEvent(this, "ExecuteSnapPhoto");
				Service.getInstance().snapVideo(serviceResultProcessor);
			} else {
				showToast(authority.getErrorMessage());
			}
		}
	}

	private void startSnapTimer() {
		timerUtil.start();
	}
	
	/**
	 * TimerUtil is created with TIMER_INIT_NUMBER and reports to myTimerProcessor, which turns its
	 * start, tick and finish calls into handler messages.
	 */
	private void initTimerUtil(){
		timerUtil = new TimerUtil(TIMER_INIT_NUMBER);
		timerUtil.registerTimerProcessor(new myTimerProcessor());
	}
	
	/**
	 * 旋转角度控制
	 * 
	 * @param isLeft（true左转，false右转）
	 */
	private void cameraTurn(boolean isLeft) {
		// Needs the camera move authority; without it only a toast is shown.
		ExecutableAuthority authority = AuthorityManager.getInstance().canModifyCameraMove();
		if(authority != null && authority.isExecutable()){
			long degree;
			if (isLeft) {
				degree = DEFAULT_CAMERA_MOVE_DEGREE_LEFT;
			} else {
				degree = DEFAULT_CAMERA_MOVE_DEGREE_RIGHT;
			}
			Service.getInstance().modifyCameraMove(degree, new ServiceResultProcessor() {
				@Override
				public void process(ServiceResult serviceResult) {
					ModifyCameraMoveResult result = (ModifyCameraMoveResult) serviceResult;
					if (result.getResult() == 0) {
					}
				}
			});
		} else {
			showToast(authority.getErrorMessage());
		}
	}
	
	/**
	 * Uses the synchronous rotateCamera overload with mode 1 and no point: the calling thread
	 * waits for the RotateCameraResult and then logs it.
	 */
	private void cameraTurnReset(){
		RotateCameraParam param = new RotateCameraParam();
		param.setMode((byte) 1);
		RotateCameraResult result = Service.getInstance().rotateCamera(param);
		Logger.log("Rotate to zero:%s", result.getResultDescription());
	}

	/**
	 * Shows the TF card fault icon and runs its animation, or hides it and rewinds to frame 0 so
	 * the next start begins from the first frame.
	 */
	private void refreshTermFaultTFCard(boolean isHappen) {
		if(isHappen){
			termFaultTFcard.setVisibility(View.VISIBLE);
			termFaultTFcardAnimation.start();
		} else {
			termFaultTFcard.setVisibility(View.GONE);
			termFaultTFcardAnimation.stop();
			termFaultTFcardAnimation.selectDrawable(0);
		}
	}
	
	/**
	 * msg.obj must be a Boolean; unboxing a null would throw.
	 */
	public void refreshMicrophoneState(Message msg){
		boolean open = (Boolean) msg.obj;
		isRecAudioOpen = open;
		termVoice.setBackgroundResource(isRecAudioOpen ? (R.drawable.icon_voice_open) : (R.drawable.icon_voice_closed));
	}

	/**
	 * msg.obj is the success or failure string chosen in serviceResultProcessor.
	 */
	public void snapPhotoResult(Message msg){
		takePhotoBtn.setEnabled(true);
		showToast(msg.obj.toString());
	}
	
	/**
	 * Builds the time-sync dialog; choosing sync in it calls doSyncTermTime.
	 */
	private void showSyncTimeDiaolog() {
		SyncTermTimeAlertDialog dialog = new SyncTermTimeAlertDialog(this);
		dialog.setSnycTermTimeClickListener(new SyncTermTimeAlertDialog.SnycTermTimeClickListener() {
			@Override
			public void onClick() {
				doSyncTermTime();
			}
		});
	}

	/**
	 * Syncs with a default SyncTimeParam; result 0 posts the success text through SHOW_TOAST and
	 * any other code the failure text, so the toast is shown on the handler's thread.
	 */
	private void doSyncTermTime() {
		MobclickAgent.onEvent(this, "SyncTermTime");
		SyncTimeParam param = new SyncTimeParam();
		Service.getInstance().syncTime(param, new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				SyncTimeResult result = (SyncTimeResult) serviceResult;
				if (result.getResult() == 0) {
					sendMessage(SHOW_TOAST, getResources().getString(R.string.snyc_term_time_success));
				} else {
					sendMessage(SHOW_TOAST, getResources().getString(R.string.snyc_term_time_failed));
				}
			}
		});
	}

	/**
	 * msg.obj says whether the terminal has night vision, and the view is hidden when it does not;
	 * msg.arg1 is its status: 1 gives the open icon, 0 the closed icon and any other value the
	 * open icon. Landscape hides the view in every case.
	 */
	private void refreshNightVisionStatus(Message msg) {
		if(nightVisionStatus != null){
			if(isLand){
				nightVisionStatus.setVisibility(View.GONE);
			} else {
				Drawable left;
				boolean isOpen = (Boolean) msg.obj;
				nightVisionStatus.setVisibility(isOpen ? View.VISIBLE : View.GONE);
				
				byte status = (byte) msg.arg1;
				switch (status) {
				case 1:
					left = getResources().getDrawable(R.drawable.icon_night_vision_open);
					break;
				case 0:
					left = getResources().getDrawable(R.drawable.icon_night_vision_closed);
					break;
				default:
					left = getResources().getDrawable(R.drawable.icon_night_vision_open);
					break;
				}
				
				// setCompoundDrawables draws a drawable inside its bounds, so they are set to its
				// minimum size first; the right drawable is kept as it was.
				Rect bounds = new Rect(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
				left.setBounds(bounds);
				Drawable[] drawables = nightVisionStatus.getCompoundDrawables();
				nightVisionStatus.setCompoundDrawables(left, null, drawables[2], null);
			}
		}
	}
	
	/**
	 * Runs on SNAP_VIDEO_FINISH: re-enables capture, clears the working flag and resets the timer
	 * text.
	 */
	private void snapVideoFinish(){
		takeVideoBtn.setEnabled(true);
		isSnapVideoWorking = false;
		snapVideoTimer.setText("00:00:00");
		showToast(getResources().getString(R.string.snap_success));
		CommonUtils.playSound(getApplicationContext(), R.raw.snap_complete); // 拍照完成响一下声音
	}

	/**
	 * Bundle keys must match those written by myTimerProcessor.onTick, including the spelling
	 * secend.
	 */
	private void snapVideoOnTick(Message msg){
		Bundle bundle = msg.getData();
		int hour = bundle.getInt("hour");
		int minute = bundle.getInt("minute");
		int secend = bundle.getInt("secend");
		snapVideoTimer.setText(String.format(getResources().getString(R.string.countdown_hint), 
				CommonUtils.getDoubleDigitNumber(hour), CommonUtils.getDoubleDigitNumber(minute), CommonUtils.getDoubleDigitNumber(secend)));
	}

	/**
	 * Runs on SNAP_VIDEO_START; shows the initial count from TIMER_INIT_NUMBER and blocks further
	 * captures until finish or error.
	 */
	private void snapVideoStart(){
		takeVideoBtn.setEnabled(false);
		snapVideoTimer.setText(String.format(getResources().getString(R.string.countdown_original), TIMER_INIT_NUMBER));
		isSnapVideoWorking = true;
		CommonUtils.playSound(getApplicationContext(), R.raw.snap_video_start); // 开始拍照响一下声音
	}

	/**
	 * Runs on SNAP_VIDEO_ERROR, posted when the snap-video result code is not 4.
	 */
	private void snapVideoError(){
		takeVideoBtn.setEnabled(true);
		isSnapVideoWorking = false;
		showToast(getResources().getString(R.string.snap_error));
	}
	
	class SnapCountDownTimer extends CountDownTimer {
		public SnapCountDownTimer(long millisInFuture, long interval) {
			super(millisInFuture, interval);
		}

		@Override
		public void onFinish() {
			takeVideoBtn.setEnabled(true);
			isSnapVideoWorking = false;
			snapVideoTimer.setText("00:00:00");
			showToast(getResources().getString(R.string.snap_success));
			CommonUtils.playSound(getApplicationContext(), R.raw.snap_complete); // 拍照完成响一下声音
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(!isFinishing()){
				snapVideoTimer.setText(String.format(getResources().getString(R.string.countdown_hint), CommonUtils.getDoubleDigitNumber((int)(millisUntilFinished / 1000))));
			}
		}
		
		public void reset(){
			isSnapVideoWorking = false;
			takeVideoBtn.setEnabled(true);
			snapVideoTimer.setText("00:00:00");
		}
	}
	
	/**
	 * Applies faults already recorded on the selected terminal when the screen resumes, so a TF
	 * card fault reported earlier still shows. It only turns the icon on; a TermFaultEvent whose
	 * isHappen is false hides it.
	 */
	private void refreshTermFault() {
		TermInfo termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
		if (termInfo != null) {
			TermFault[] faultList = termInfo.getAllFaults();
			for (TermFault termFault : faultList) {
				if (termInfo.hasFault(termFault)) {
					switch (TermFault.typeToTermFault(termFault.getType())) {
					case TF_CARD:
						refreshTermFaultTFCard(true);
						break;
					default:
						// do nothing
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Asks for confirmation before leaving; confirming finishes the screen, and onDestroy then
	 * disconnects the terminal.
	 */
	private void changeTerm(){
		AlertTool.warn(getApplicationContext(), getResources().getString(R.string.warning_hint),
				getResources().getString(R.string.change_term_hint),
				getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishConnect();
					}
				}, getResources().getString(R.string.cancel), cancelListener);
	}

	/**
	 * Swaps the REC audio icon to match isRecAudioOpen and gives it the bounds captured in
	 * initView.
	 */
	public void refreshRecAudioStatus() {
		Drawable image = getResources().getDrawable(isRecAudioOpen ? (R.drawable.icon_voice_open) : (R.drawable.icon_voice_closed));  
		if(termVioceRect != null){
			image.setBounds(termVioceRect);
		}
		termVoice.setCompoundDrawables(image, null, null, null);
	}
	
	public void getLocationAddressError(){
		if(termAddress != null) {
			termAddress.setText(getResources().getString(R.string.get_address_error));
		}
	}
	
	/**
	 * Offline dialog without a cancel button: confirming opens MainViewActivity and finishes this
	 * screen.
	 */
	public void termOffline(){
		AlertTool.warn(getApplicationContext(), getResources().getString(R.string.warning_hint),
				getResources().getString(R.string.term_offline_hint),
				getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ConnectTermActivity.this, MainViewActivity.class);
						startActivity(intent);
						ConnectTermActivity.this.finish();
					}
				}, null, null);
	}
	
	/**
	 * Used by the close button and by the back key.
	 */
	private void disconnectTerm() {
		AlertTool.warn(getApplicationContext(), getResources().getString(R.string.warning_hint),
				getResources().getString(R.string.disconnect_term_hint),
				getResources().getString(R.string.ensure_hint), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishConnect();
					}
				},
				getResources().getString(R.string.cancel), cancelListener);
	}
	
	private void checkSnapPhoto(){
		Intent intent = new Intent(this, SnapShotActivity.class);
		startActivity(intent);
	}
	
	private void checkTermSetting(){
		ExecutableAuthority authority = AuthorityManager.getInstance().canShowTermSetting();
		if(authority != null && authority.isExecutable()){
			Intent intent = new Intent(this, SettingByTerminalActivity.class);
			startActivity(intent);
		} else {
			ToastUtils.showToast(authority.getErrorMessage());
		}
	}
	
	/**
	 * Shared cancel action for the change and disconnect dialogs; it only dismisses the dialog
	 * through AlertTool.
	 */
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AlertTool.dismiss();
		}
	};
	
	/**
	 * 根据点击的按钮改变界面状态
	 * 
	 * @param position
	 */
	private void setViewFliperShow(int position) {
		scrollLayout.snapToScreen(position);
	}

	/**
	 * Maps a scrollLayout page index to its radio button id; any other index returns -1, which
	 * RadioGroup.check treats as clearing the selection.
	 */
	private int getRadioButton(int position) {
		int index = -1;
		switch (position) {
		case SHOW_TAKE_PHOTO:
			index = R.id.take_photo;
			break;
		case SHOW_TAKE_VIDEO:
			index = R.id.take_video;
			break;
		case SHOW_TAKE_VOICE:
			index = R.id.take_voice;
			break;
		}
		return index;
	}

	/**
	 * Rebuilds the screen on every resume and on configuration changes while not paused. After
	 * views, listeners and processors are set up and the fault, REC audio, position and night
	 * vision requests have started, video is routed: RTMP terminals fetch a stream URL when none
	 * is known, or attach the surface callback when one is. A logged-in terminal resumes the RTMP
	 * player and either points a running media thread at the new surface or starts monitoring;
	 * otherwise GO_OFFLINE is posted, except for an RTMP screen opened with p2pconnect set to
	 * false.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		onPause = false;
		initView();
		initOperationView();
		initLongPress(false);
		registerProcessor();
		refreshTermFault();
		getRecAudioStatus(); // 获取是否接收REC录像
		startLocationTimer(); // 开始循环获取Term当前的位置
		getNightVisionInfo();
		
		if(isRtmp()){
			// rtmpUrl starts as an empty string and onDestroy sets it to null, so both count as no
			// URL. The countdown asks for it every 3000 ms for 15000 ms.
			if(rtmpUrl == null || rtmpUrl.trim().isEmpty() ){
				getRtmpUrlCountdownTimer = new GetRtmpUrlCountdownTimer(15000, 3000);
				getRtmpUrlCountdownTimer.start();
			} else {
				initVideoView();
			}
		}
		
		if(Service.getInstance().getTermManager().getSelectedTermState() == ConnectionModule.ConnectionState.LOGIN){
			if(isRtmp() && mMediaPlayer != null){
				mMediaPlayer.start();
			}
			
			// A live media thread only needs the new surface holder; in RTMP mode the picture goes
			// through mMediaPlayer instead, so the holder is not passed.
			if(Service.getInstance().getP2PClient().isMediaThreadAlive()){ // 如果录像线程已经启动
				if(!isRtmp()){
					Service.getInstance().updateVideoSurface(surfaceView.getHolder());
				}
			} else {
				startMonitor();
			}
		} else { // p2p没有连接
			if(isRtmp()){ // 如果RTMP模式的话，根据情况重连P2P
				if(getIntent().getBooleanExtra("p2pconnect", true)){ // 确认是否需要重连
					sendMessage(GO_OFFLINE, null);
				}
			} else {
				sendMessage(GO_OFFLINE, null);
			}
		}
	}

	/**
	 * True between onPause and onResume; onConfigurationChanged uses it to choose between a full
	 * resume and a view refresh.
	 */
	private boolean onPause;
	@Override
	protected void onStart() {
		super.onStart();
		if(screenOrientation != null){
			screenOrientation.start(this);
		}
	}

	/**
	 * Stops orientation tracking and removes the fault and initialization processors; onResume
	 * registers them again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(screenOrientation != null){
			screenOrientation.stop();
		}
		deRegisterProcessor(); // 这里是注销回调事件
	}
	
	@Override
	protected void onDestroy() {
		// Finishing the screen, for example from the change or disconnect dialog, ends the
		// terminal connection here before anything else is torn down.
		Service.getInstance().disconnTerminal(); // 进行P2P连接退出操作
		super.onDestroy();
		// Releases the wake lock taken by init.
		setLockPatternEnabled(true);
		if(longPressCheckTimer != null){
			longPressCheckTimer.cancel();
		}
		if(screenOrientation != null){
			screenOrientation.release(this);
		}
		// Released here, not in onStop: SettingByTerminalActivity, opened from this screen,
		// registers its own processor for this event before this screen stops.
		Service.getInstance().deRegisterServiceEventProcessor(MicrophoneStateEvent.class);

		if(isRtmp()){
			// Clears the URL, then releases the player, stops the heartbeat, asks the Service to
			// stop the stream for the terminal's user name and gives up audio focus.
			rtmpUrl = null;
			
			releaseRtmp();
			stopRtmpHeartBeat();
			stopRtmp();
			AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(null);  
		}
		if(mSearch != null){
			mSearch.destroy();
		}
	}

	/**
	 * Forces portrait while paused. In RTMP mode it stops URL polling, pauses the player and gives
	 * up audio focus; in every mode it stops the monitor and the location loop.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		onPause = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if(isRtmp()){
			stopGetRtmpUrl();
			
			if(mMediaPlayer != null){
				mMediaPlayer.pause();
			}
			AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(null);  
		}
		stopMonitor(); // 关闭音视频线程
		stopLocationTimer(); // 停止获取Term当前的位置
		if(!getIntent().getBooleanExtra("p2pconnect", true) && Service.getInstance().getTermManager().getSelectedTermState() != ConnectionModule.ConnectionState.LOGIN){ // 不需要重连且p2p未登录时提示离线
			sendMessage(GO_OFFLINE, null);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN of the back key is handled here; all other key events go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (this.isFinishing()) { // 主要是针对防止过度返回而设计的
				return true;
			} else {
				disconnectTerm(); // 这里就是弹出确认dialog的操作
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-runs xUtils injection so the annotated fields refer to the current views, then a
		// resumed screen repeats the whole onResume setup while a paused one only refreshes its
		// views.
		ViewUtils.inject(this);
		if(!onPause){
			onResume();
		} else {
			initView();
		}
	}

	private void finishConnect() {
		this.finish();
	}

	/**
	 * Starts the Service's monitor on the surface. RTMP terminals are monitored without video and
	 * with audio playback suppressed; monitor type is 1 for a remote (non-Wi-Fi) terminal and 0
	 * for Wi-Fi or when no terminal is selected.
	 */
	private void startMonitor() {
		StartMonitorParam param = new StartMonitorParam();
		param.setWithVideo(!isRtmp());
		param.setEnforceNotPlayAudio(isRtmp()); // 如果是RTMP的话，我们不希望播放Audio
		
		boolean isOpenAudio = false;
		TermInfo termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
        if(termInfo != null){
        	isOpenAudio = !termInfo.isWifi();
        }
        
        param.setMonitorType(isOpenAudio ? (byte) 1 : (byte) 0);
		param.setSurfaceHolder(surfaceView.getHolder());
		Service.getInstance().startMonitor(param, null);
	}

	private void stopMonitor() {
		Service.getInstance().stopMonitor(null);
	}
	
	/**
	 * Posts what and obj to myHandler, so callers on any thread get their UI work done on the
	 * handler's thread.
	 */
	private void sendMessage(int what, Object object){
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.obj = object;
		msg.sendToTarget();
	}
	
	/**
	 * Only clears the flag; the poll thread notices after its current sleep.
	 */
	private void stopLocationTimer(){
		isCanGetLocation = false;
	}
	
	/**
	 * Starts a new poll thread that requests the terminal position, sleeps 10 s and repeats while
	 * the flag is set and this round is still the latest. E.g. resume (round 1), pause, then
	 * resume again within 10 s (round 2): the first thread wakes, sees 1 != 2 and exits, so only
	 * the second thread polls.
	 */
	private void startLocationTimer(){
		isCanGetLocation = true;
		final int round = ++locationRound;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isCanGetLocation && round == locationRound) {
					getTermCurLocation(); // 获取Term的当前地址
					try {
						Thread.sleep(GET_LOCATION_SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt shows the address error and ends the loop.
						resetLocationTimer();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Fetches term parameters, keeps them in terminalInfo and posts NIGHT_VISION_STATUS with obj
	 * holding whether night vision is fitted and arg1 its status.
	 */
	private void getNightVisionInfo(){
		Service.getInstance().getTermParam(new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				terminalInfo = (GetTermParamResult)serviceResult;
				Message msg = myHandler.obtainMessage();
				msg.what = NIGHT_VISION_STATUS;
				msg.obj = terminalInfo.isEquiptNightVision();
				msg.arg1 = terminalInfo.getNightVisonStatus();
				msg.sendToTarget();
			}
		});
	}
	
	/**
	 * 重置获取位置的计时器
	 */
	private void resetLocationTimer() {
		if(!isLand){
			termAddress.setText(getResources().getString(R.string.get_address_error));
		}
		isCanGetLocation = false;
	}
	
	/**
	 * Receives the reverse-geocode answer requested by getTermCurLocation.
	 */
	public class MyLocationListenner implements BDLocationListener, OnGetGeoCoderResultListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Only an error-free result updates the address, and only in portrait; a failed lookup
			// leaves the previous text.
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && !isLand) {
				termAddress.setText(result.getAddress());
			}
		}
	}

	/**
	 * One position request: a located result is converted with BMapUtil.GPSToBaiduMapGPS and
	 * reverse-geocoded, and the address arrives in MyLocationListenner; a failed locate or a null
	 * conversion posts GET_TERM_LOCATION_ERROR.
	 */
	protected void getTermCurLocation() {
		Service.getInstance().getPosition(new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				GetPositionResult result = (GetPositionResult) serviceResult;
				if (result.isLocateSucceed()) {
					Location location = result.getLocation();
					LatLng curLatLng = BMapUtil.GPSToBaiduMapGPS(location);
					
					// Set on each request, replacing the listener from the previous one.
					mSearch.setOnGetGeoCodeResultListener(new MyLocationListenner());
					if(curLatLng == null){
						sendMessage(GET_TERM_LOCATION_ERROR, null);
					} else {
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(curLatLng));
					}
				} else {
					sendMessage(GET_TERM_LOCATION_ERROR, null);
				}
			}
		});
	}

	/**
	 * 获取是否接收REC录像
	 */
	private void getRecAudioStatus() {
		Service.getInstance().getTermParam(new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				GetTermParamResult result = (GetTermParamResult) serviceResult;
				// isRecAudioOpen is written on the callback's thread, and the icon is redrawn
				// through the handler.
				isRecAudioOpen = result.isRecAudioOpen();
				sendMessage(REFRESH_REC_AUDIO_STATUS, null);
			}
		});
	}

	/**
	 * Passing false acquires the screen wake lock, true releases it.
	 */
	private void setLockPatternEnabled(boolean enabled) {
		if (!enabled) {
			acquireWakeLock();
		} else {
			releaseWakeLock();
		}
	}

	/**
	 * SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held; the null check
	 * makes repeated calls acquire only once.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	/**
	 * Resetting to null lets a later acquireWakeLock create a new lock.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	/**
	 * Turns TimerUtil callbacks into handler messages, skipping them once the activity is
	 * finishing.
	 */
	class myTimerProcessor implements TimerUtil.TimerProcessor{

		@Override
		public void onStart() {
			if (!isFinishing()) {
				myHandler.sendEmptyMessage(SNAP_VIDEO_START);
			}
		}

		@Override
		public void onTick(int hour, int minute, int second) {
			if (!isFinishing()) {
				Message msg = myHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("hour", hour);
				bundle.putInt("minute", minute);
				bundle.putInt("secend", second);
				msg.what = SNAP_VIDEO_ONTICK;
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				myHandler.sendEmptyMessage(SNAP_VIDEO_FINISH);
			}
		}
		
	}

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep a destroyed
	 * activity alive; a cleared reference drops the message. Each case calls the matching UI
	 * method on the handler's thread.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ConnectTermActivity> mainActivityReference;

		public MyHandler(ConnectTermActivity activity) {
			mainActivityReference = new WeakReference<ConnectTermActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConnectTermActivity curActivity = mainActivityReference.get();
			if (curActivity == null) {
				return;
			}
			
			switch (msg.what) {
			case GO_OFFLINE: // 通知 设备已离线
				curActivity.termOffline();
				break;
			case GET_TERM_LOCATION_ERROR: // 获取Term位置失败
				curActivity.getLocationAddressError();
				break;
			case REFRESH_REC_AUDIO_STATUS: // 刷新音量状态
				curActivity.refreshRecAudioStatus();
				break;
			case MODIFY_REC_AUDIO_SUCCESS: // 改变是否接收Term的音量成功
				curActivity.refreshRecAudioStatus();
				curActivity.showToast(curActivity.isRecAudioOpen ? curActivity.getResources().getString(R.string.rec_viode_mode_open) : curActivity.getResources().getString(R.string.rec_viode_mode_closed));
				break;
			case MODIFY_REC_AUDIO_FAILED: // 设置Term是否接收录音失败
				curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed));
				break;
			case REFRESH_TERM_FAULT_TFCARD: // 刷新Term故障
				curActivity.refreshTermFaultTFCard((Boolean) msg.obj);
				break;
			case SHOW_INTRODUCE_TERM: // 显示Term连接介绍
				curActivity.introduceTerm.setVisibility(View.VISIBLE);
				break;
			case SNAP_VIDEO_START: // 开始拍摄
				curActivity.snapVideoStart();
				break;
			case SNAP_VIDEO_ERROR: // 拍摄视频失败
				curActivity.snapVideoError();
				break;
			case SNAP_VIDEO_ONTICK:// 拍摄中
				curActivity.snapVideoOnTick(msg);
				break;
			case SNAP_VIDEO_FINISH:// 拍摄完成
				curActivity.snapVideoFinish();
				break;
			case TERM_NEED_SYNC_TIME: // Term需要同步时间
				curActivity.showSyncTimeDiaolog();
				break;
			case NIGHT_VISION_STATUS: // 夜视仪状态改变
				curActivity.refreshNightVisionStatus(msg);
				break;
			case SHOW_TOAST: // 显示提示信息
				showToast(msg.obj);
				break;
			case SNAP_PHOTO_RESULT: 
				curActivity.snapPhotoResult(msg);
				break;
			case MICROPHONE_STATE_CHANGED:
				curActivity.refreshMicrophoneState(msg);
				break;
			// Sent by getRtmpUrl once a stream URL arrives: the surface callback is attached and
			// the player prepared.
			case INIT_TRMP:
				curActivity.initVideoView();
				curActivity.prepareRtmp();
				break;
			}
		}
	}
	
	/**
	 * 按下开始说话，松开停止说话
	 * 
	 */
	class PressToSpeakListen implements View.OnTouchListener {

		@SuppressLint("ClickableViewAccessibility") 
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Press speaks; release or cancel, e.g. when a parent view takes over the gesture,
			// goes back to listening; moves are consumed so the gesture stays with this button.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				termStatusWithSpeak();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				termStatusWithListen();
				break;
			default:
				return false;
			}

			return true;
		}
	}
	
	/**
	 * Runs on rtmpHeartBeatTimer's thread.
	 */
	class RtmpHeartBeatTask extends TimerTask{
		@Override
		public void run() {
			sendRtmpHeartBeat();
		}
	}
	
	/**
	 * On API 23 and above requests RECORD_AUDIO with request code 0 when it has not been granted;
	 * below that nothing is requested.
	 */
	private void checkPermission(){
		List<String> permissionLists = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				permissionLists.add(Manifest.permission.RECORD_AUDIO);
			}
		}
		if(!permissionLists.isEmpty()){
			ActivityCompat.requestPermissions(this, permissionLists.toArray(new String[permissionLists.size()]), 0);
		}
	}
	
	/**
	 * Runs on longPressCheckTimer's thread after LONE_PRESS_DELAY: clearing longPressCheckSchedule
	 * under the lock tells the ACTION_UP handler not to treat the lift as a tap, and the camera is
	 * then reset with the synchronous mode 1 call outside the lock.
	 */
	class LongPressCheckTask extends TimerTask{
		@Override
		public void run() {
			synchronized (longPressCheckSync) {
				Logger.log("long press");
				longPressCheckSchedule = false;
			}
			RotateCameraParam param = new RotateCameraParam();
	        param.setMode((byte)1);
			RotateCameraResult result = Service.getInstance().rotateCamera(param);
			Logger.log("Rotate to zero:%s", result.getResultDescription());
		}
	}
	/* ---------------------------------------------------------- RTMP ----------------------------------------------------------*/
	
	private boolean isRtmp(){
		// RTMP mode needs a selected terminal that is not on Wi-Fi and whose isRtmpLiveTpye is
		// true; the terminal is fetched again for each check.
		return Service.getInstance().getTermManager().getSelectedTerminal() != null && !Service.getInstance().getTermManager().getSelectedTerminal().isWifi() && Service.getInstance().getTermManager().getSelectedTerminal().isRtmpLiveTpye();
	}

	private AVOptions mAVOptions;
	private PLMediaPlayer mMediaPlayer;
	/**
	 * Replaces any running heartbeat timer; the first beat goes out 5000 ms after start and then
	 * every 10000 ms.
	 */
	private void startRtmpHeartBeat(){
		stopRtmpHeartBeat();
		rtmpHeartBeatTimer = new Timer();
		rtmpHeartBeatTask = new RtmpHeartBeatTask();
		rtmpHeartBeatTimer.schedule(rtmpHeartBeatTask, 5000, 10000);
	}
	
	/**
	 * Cancelling the Timer also discards its scheduled task; startRtmpHeartBeat creates a new
	 * Timer each time.
	 */
	private void stopRtmpHeartBeat(){
		if(rtmpHeartBeatTimer != null){
			rtmpHeartBeatTimer.cancel();
		}
	}
	
	/**
	 * Empty until getRtmpUrl stores a URL; onDestroy sets it to null.
	 */
	private String rtmpUrl = "";
	/**
	 * Called on each GetRtmpUrlCountdownTimer tick. Asks the Service to start a stream for the
	 * terminal's user name; result 0 with a non-blank URL stores it, starts the heartbeat and
	 * posts INIT_TRMP unless finishing, then stops the countdown. Any other answer leaves the
	 * countdown to ask again on its next tick.
	 */
	private void getRtmpUrl(){
		if(Service.getInstance().getTermManager().getSelectedTerminal() != null && Service.getInstance().getTermManager().getSelectedTerminal().getUserName() != null){
			Service.getInstance().startRtmp(Service.getInstance().getTermManager().getSelectedTerminal().getUserName(), new ServiceResultProcessor() {
				@Override
				public void process(ServiceResult serviceResult) {
					if(serviceResult != null && serviceResult instanceof StartRtmpResult){
						StartRtmpResult result = (StartRtmpResult)serviceResult;
						if(result.getResult() == 0 && result.getRtmpUrl() != null && !result.getRtmpUrl().trim().isEmpty()){
							rtmpUrl = result.getRtmpUrl();
							Logger.verbose("rtmpUrl :" + rtmpUrl);
							if(!isFinishing()){
								startRtmpHeartBeat();
								myHandler.sendEmptyMessage(INIT_TRMP);
							}
							
							stopGetRtmpUrl();
						}
					}
				}
			});
		}
	}
	
	/**
	 * One heartbeat for the terminal's user name; the answer is only logged.
	 */
	private void sendRtmpHeartBeat(){
		if(Service.getInstance().getTermManager().getSelectedTerminal() != null && Service.getInstance().getTermManager().getSelectedTerminal().getUserName() != null){
			Service.getInstance().rtmpHeartBeat(Service.getInstance().getTermManager().getSelectedTerminal().getUserName(), new ServiceResultProcessor() {
				@Override
				public void process(ServiceResult serviceResult) {
					if(serviceResult != null && serviceResult instanceof RtmpHeartBeatResult){
						RtmpHeartBeatResult result = (RtmpHeartBeatResult)serviceResult;
						if(result.getResult() == 0){
							Logger.verbose("sendRtmpHeartBeat");
						}
					}
				}
			});
		}
	}
	
	/**
	 * Asks the Service to stop the stream for the terminal's user name; skipped when no terminal
	 * or user name is available.
	 */
	private void stopRtmp(){
		if(Service.getInstance().getTermManager().getSelectedTerminal() != null && Service.getInstance().getTermManager().getSelectedTerminal().getUserName() != null){
			Service.getInstance().stopRtmp(Service.getInstance().getTermManager().getSelectedTerminal().getUserName(), new ServiceResultProcessor() {
				@Override
				public void process(ServiceResult serviceResult) {
					if(serviceResult != null && serviceResult instanceof StopRtmpResult){
						StopRtmpResult result = (StopRtmpResult)serviceResult;
						if(result.getResult() == 0){
							Logger.verbose(TAG, "stopRtmp");
						}
					}
				}
			});
		}
	}
	
	/**
	 * Cancels and drops the URL countdown; once it is null, further calls do nothing.
	 */
	private void stopGetRtmpUrl(){
		if(getRtmpUrlCountdownTimer != null){
			getRtmpUrlCountdownTimer.cancel();
			getRtmpUrlCountdownTimer = null;
		}
	}
	
	/**
	 * For RTMP terminals, registers mCallback so the player is attached whenever the surface is
	 * created, builds the player options on first use and requests music audio focus. The options
	 * set a 10 s connect timeout in ms, the decoder from the mediaCodec intent extra (default 0),
	 * live-streaming mode and log level 0.
	 */
	private void initVideoView(){
		if(isRtmp()){
			Logger.verbose(TAG, "initVideoView");
			
			surfaceView.getHolder().addCallback(mCallback);
			
			if (mAVOptions == null) {
	            mAVOptions = new AVOptions();
	            // 连接超时，单位：ms
	            mAVOptions.setInteger("timeout", 10 * 1000);
	            
	            int mediacodec = getIntent().getIntExtra("mediaCodec", 0);
	            mAVOptions.setInteger("mediacodec", mediacodec);
	            // 直播模式下，需要设置直播开关为 1
	            mAVOptions.setInteger("live-streaming", 1); 

	            getIntent().getBooleanExtra("cache", false);

	            mAVOptions.setInteger("log-level", 0);
	        }
			
			AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);  
		
			
		}
	}
	
	/**
	 * Polls getRtmpUrl on each tick until stopGetRtmpUrl cancels it or the countdown runs out.
	 */
	protected class GetRtmpUrlCountdownTimer extends CountDownTimer {
		public GetRtmpUrlCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getRtmpUrl();
		}
	}

	/**
	 * Stops and releases the player and drops the reference, so prepareRtmp builds a new one next
	 * time.
	 */
	public void releaseRtmp() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		mMediaPlayer = null;
	}
	
	/**
	 * Attaches the stream to the surface and expects initVideoView to have built mAVOptions. With
	 * an existing player only the display is reattached, as after surfaceDestroyed detached it;
	 * otherwise a new player is given the URL and surface and prepared asynchronously, and
	 * mOnPreparedListener starts playback. Nothing happens while rtmpUrl is blank.
	 */
	private void prepareRtmp(){
		Logger.verbose("prepareRtmp");
		
		if(rtmpUrl == null || rtmpUrl.trim().isEmpty()){
			Logger.verbose("rtmpUrl empty");
		} else {
			if (mMediaPlayer != null){
				mMediaPlayer.setDisplay(surfaceView.getHolder());
				Logger.verbose("setDisplay");
			} else {
				try{
					mMediaPlayer = new PLMediaPlayer(this, mAVOptions);

					// Looping comes from the loop intent extra, false by default.
					mMediaPlayer.setLooping(getIntent().getBooleanExtra("loop", false));
					mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
					mMediaPlayer.setOnInfoListener(mOnInfoListener);
					mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
					mMediaPlayer.setDataSource(rtmpUrl);
					if(rtmpUrl != null){
						Logger.verbose(TAG, "set path:" + rtmpUrl);
					}
					mMediaPlayer.setDisplay(surfaceView.getHolder());
					mMediaPlayer.prepareAsync();
				} catch (UnsatisfiedLinkError e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}
		}
	}

	/**
	 * Detaches the surface but keeps the player, so prepareRtmp can reattach it when a new surface
	 * is created.
	 */
	public void releaseRtmpWithoutStop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}
	
	// 与Activity生命周期绑定
	private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
        	prepareRtmp();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        	releaseRtmpWithoutStop();
        }
    };
	
	/**
	 * Starts playback as soon as prepareAsync completes.
	 */
	private PLOnPreparedListener mOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
        	mMediaPlayer.start();
	        mIsStopped = false;
        }
    };
	private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
        	switch (what) {
        	}
        }
    };
	
    private long mLastUpdateStatTime = 0;
    private boolean mIsStopped = false;
	private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
           finish();
        }
    };
    private PLOnBufferingUpdateListener mOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            long current = System.currentTimeMillis();
            if (current - mLastUpdateStatTime > 3000) {
                mLastUpdateStatTime = current;
            }
        }
    };
    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            switch (errorCode) {
                case -3:
                    return false;
                default:
                    finish();
                    return true;
            }
        }
    };
}
