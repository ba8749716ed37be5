/*
 * Background service that lets the user answer live-broadcast invitations and join requests pushed
 * by the Service singleton. onCreate registers processors for start, join and cancel events; each
 * processor only posts a message to myHandler, so dialogs and activity launches happen on the
 * handler's thread. A start or join event opens a LiveTelecastAlertDialog whose buttons send an
 * accept or decline answer back; on a zero result code the result processor posts a bundle of
 * names that opens the watch or live activity. Each dialog also starts a thread that fetches the
 * other user's head portrait into otherJpeg and posts a message that draws it into the dialog held
 * in mDialog.
 */
package com.rendalin.lingtong.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torneto.service.SDKSPManager;
import com.torneto.service.net.type.Jpeg;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.event.CancelLiveTelecastEvent;
import com.torneto.service.service.event.JoinLiveTelecastEvent;
import com.torneto.service.service.event.StartLiveTelecastEvent;
import com.torneto.service.service.livetelecast.LiveTelecastEntitiy;
import com.torneto.service.service.param.GetHeadPortraitParam;
import com.torneto.service.service.param.HandleJoinLiveTelecastParam;
import com.torneto.service.service.param.HandleStartLiveTelecastParam;
import com.torneto.service.service.result.GetHeadPortraitResult;
import com.torneto.service.service.result.HandleJoinLiveTelecastResult;
import com.torneto.service.service.result.HandleStartLiveTelecastResult;
import com.torneto.service.util.FileUtils;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.activity.LiveTelecastActivity;
import com.rendalin.lingtong.ui.activity.WatchLiveTelecastActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.view.LiveTelecastAlertDialog;

@SuppressLint({ "HandlerLeak" })
public class LiveTelecastService extends Service {
	// Message codes for myHandler; event processors and result callbacks post them so UI work runs
	// on the handler's thread.
	private static final int HANDLE_LIVE_TELECAST = 9;
	private static final int HANDLE_LIVE_TELECAST_OK = 10;
	private static final int HANDLE_LIVE_TELECAST_ERROR = 101;
	private static final int HANDLE_JOIN_LIVE_TELECAST = 11;
	private static final int HANDLE_JOIN_LIVE_TELECAST_OK = 12;
	private static final int HANDLE_JOIN_LIVE_TELECAST_ERROR = 120;
	private static final int LIVE_TELECAST_CANCELLED = 15;
	private static final int UPDTATE_OTHER_HEADER = 16;

	// Most recent dialog from showInviteDialog or showAddDialog; updateOtherHeader draws the
	// fetched portrait into it.
	private LiveTelecastAlertDialog mDialog;
	private StartLiveTelecastEvent startLiveTelecastEvent;
	private JoinLiveTelecastEvent joinLiveTelecastEvent;
	public static int WINDOW_WIDTH;
	public static int WINDOW_HEIGHT;
	private com.torneto.service.service.Service service;
	// Last fetched head portrait, written by the fetch thread in getOurUserHeader and read by
	// updateOtherHeader on the handler thread; null after a failed query.
	private Jpeg otherJpeg;

	// Created with the no-argument constructor in a field initializer, so it is bound to the
	// looper of the thread constructing the service, and handleMessage runs there.
	private Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case HANDLE_LIVE_TELECAST:
				// The event is stored in a field for showInviteDialog; each dialog's listeners keep
				// their own copy.
				startLiveTelecastEvent = (StartLiveTelecastEvent) msg.obj;
				showInviteDialog();
				break;
			case HANDLE_JOIN_LIVE_TELECAST:
				joinLiveTelecastEvent = (JoinLiveTelecastEvent) msg.obj;
				showAddDialog();
				break;
			case HANDLE_LIVE_TELECAST_OK:
				Intent intent = new Intent();
				// A Service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
				// The names come from the bundle built in handleStartLiveTelecast.
				Bundle names = msg.getData();
				startActivity(intent.setClass(getApplicationContext(),
						WatchLiveTelecastActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("nickName",names.getString("nickName")).putExtra("userName", names.getString("userName")));
				break;
			// Both error cases carry a String built by the result callback in msg.obj, sent
			// through the Object overload of sendObjectMessage.
			case HANDLE_LIVE_TELECAST_ERROR:
				AlertTool.warn(getApplicationContext(), (String) msg.obj);
				break;
			case HANDLE_JOIN_LIVE_TELECAST_ERROR:
				AlertTool.warn(getApplicationContext(), (String) msg.obj);
				break;
			case HANDLE_JOIN_LIVE_TELECAST_OK:

				// Missing keys fall back to empty strings here, unlike the watch case above where
				// getString returns null for a missing key.
				Bundle bundle = msg.getData();
				startActivity(new Intent()
						.setClass(getApplicationContext(),
								LiveTelecastActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(
								"nickName",
								bundle.getString("nickName",
										""))
						.putExtra(
								"userName",
								bundle.getString(
										"userName", "")));
				break;
			case LIVE_TELECAST_CANCELLED:
				AlertTool.warn(getApplicationContext(), "直播被取消");
				break;
			case UPDTATE_OTHER_HEADER:
				updateOtherHeader();
				break;
			}
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
		initProcessor();
	}
	
	protected void updateOtherHeader() {
		// With no portrait or an empty byte array the dialog shows the launcher icon instead;
		// mDialog is already set because the dialog is created before the fetch thread starts.
		if (otherJpeg != null&&otherJpeg.getData().length>0) {
			mDialog.setHeaderBitmap(BitmapFactory.decodeByteArray(
					otherJpeg.getData(), 0, otherJpeg.getData().length));
		}else{
			mDialog.setHeaderResource(R.drawable.ic_launcher);
		}
		
	}

	private void initProcessor() {
		// Reuses an existing reference; otherwise takes the shared Service instance, the same one
		// the handle methods fall back to.
		if (service == null) {
			service = com.torneto.service.service.Service.getInstance();
		}
		// Each processor only forwards to myHandler, so dialog work runs on the handler's thread
		// whichever thread calls process; start and join events travel in msg.obj and cancel needs
		// no payload.
		service.registerServiceEventProcessor(StartLiveTelecastEvent.class,
				new ServiceEventProcessor() {
					@Override
					public void process(ServiceEvent event) {
						sendObjectMessage(HANDLE_LIVE_TELECAST, event);
					}

					@Override
					public Class<? extends ServiceEvent> expectedEventType() {
						return StartLiveTelecastEvent.class;
					}
				});
		service.registerServiceEventProcessor(JoinLiveTelecastEvent.class,
				new ServiceEventProcessor() {
					@Override
					public void process(ServiceEvent event) {
						sendObjectMessage(HANDLE_JOIN_LIVE_TELECAST, event);
					}

					@Override
					public Class<? extends ServiceEvent> expectedEventType() {
						return JoinLiveTelecastEvent.class;
					}
				});
		service.registerServiceEventProcessor(CancelLiveTelecastEvent.class,
				new ServiceEventProcessor() {
					@Override
					public void process(ServiceEvent event) {
						myHandler.sendEmptyMessage(LIVE_TELECAST_CANCELLED);
					}

					@Override
					public Class<? extends ServiceEvent> expectedEventType() {
						return CancelLiveTelecastEvent.class;
					}
				});

	}

	/**
	 * 
	 * @param cxt
	 * @param style
	 * @param layoutResID
	 *            对话框布局
	 * @return 对话框对象
	 */
	public static AlertDialog initDialog(Context cxt, int style,
			int layoutResID) {
		AlertDialog mDialog = new AlertDialog.Builder(cxt).create();
		Window window = mDialog.getWindow();
		// TYPE_SYSTEM_ALERT lets the dialog window show from a non-activity context such as this
		// service.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
		// Content is set after show because AlertDialog installs its own layout when first shown,
		// which would replace a layout set earlier.
		window.setContentView(layoutResID);
		return mDialog;
	}

	public void setDialogWidth(Dialog dialog, int width) {
		// Edits the window's current layout params and writes them back; width is in pixels or a
		// LayoutParams constant such as MATCH_PARENT.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = width;
		dialog.getWindow().setAttributes(lp);
	}

	// Overloads are picked by static type: a Bundle argument goes into the message data via
	// setData, anything else, such as an error String, into msg.obj; Message.obtain reuses pooled
	// messages.
	private void sendObjectMessage(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		myHandler.sendMessage(msg);
	}

	private void sendObjectMessage(int what, Bundle bundle) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.setData(bundle);
		myHandler.sendMessage(msg);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service works only by being started.
		return null;
	}

	public void showInviteDialog() {
		mDialog = new LiveTelecastAlertDialog(getApplicationContext());
		// Listeners capture this dialog and event in finals, so a later event that replaces
		// mDialog or startLiveTelecastEvent does not change what these buttons answer.
		final LiveTelecastAlertDialog dialog = mDialog;
		final StartLiveTelecastEvent event = startLiveTelecastEvent;
		// The nickname is shown when present, otherwise the user name, e.g. an event with an empty
		// nickname and user name bob shows bob.
		if(TextUtils.isEmpty(startLiveTelecastEvent.getNickName())){
			mDialog.setUserName(startLiveTelecastEvent.getUserName());
		}else{
			mDialog.setUserName(startLiveTelecastEvent.getNickName());
		}
		// Starts the portrait fetch after the dialog exists, so the later UPDTATE_OTHER_HEADER
		// message has a dialog to draw into.
		getOurUserHeader(startLiveTelecastEvent.getUserName());
		mDialog.setEnsureButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accept and decline both dismiss the dialog after sending the answer; only accept
				// gets a result callback.
				handleStartLiveTelecast(event, true);
				dialog.dismiss();
			}
		});
		mDialog.setCancelButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleStartLiveTelecast(event, false);
				dialog.dismiss();

			}
		});
	}

	public void showAddDialog() {
		// Mirrors showInviteDialog for join requests, with the same name choice and portrait
		// fetch; the finals keep each dialog tied to its own event.
		mDialog = new LiveTelecastAlertDialog(getApplicationContext());
		final LiveTelecastAlertDialog dialog = mDialog;
		final JoinLiveTelecastEvent event = joinLiveTelecastEvent;
		if(TextUtils.isEmpty(joinLiveTelecastEvent.getNickName())){
			mDialog.setUserName(joinLiveTelecastEvent.getUserName());
		}else{
			mDialog.setUserName(joinLiveTelecastEvent.getNickName());
		}
		getOurUserHeader(joinLiveTelecastEvent.getUserName());
		mDialog.setCancelButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleJoinLiveTelecast(event, false);
				dialog.dismiss();

			}
		});
		mDialog.setEnsureButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleJoinLiveTelecast(event, true);
				dialog.dismiss();
			}
		});
	}
	
	private void getOurUserHeader(final String username) {
		// The portrait query runs on a new thread, off the handler thread; its result comes back
		// only through otherJpeg and the UPDTATE_OTHER_HEADER message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetHeadPortraitParam getHeadPortraitParam = new GetHeadPortraitParam(
						true);
				getHeadPortraitParam.setUserName(username);
				GetHeadPortraitResult getHeadPortraitResult = com.torneto.service.service.Service
						.getInstance().getHeadPortrait(getHeadPortraitParam);
				// otherJpeg is replaced when the query succeeds and cleared when it fails.
				if (getHeadPortraitResult.isQuerySucceed()) {
					otherJpeg = getHeadPortraitResult.getHeadPortrait();
				} else {
					otherJpeg = null;
				}
				// The file name comes from the remote user name, so it is saved only if it names a
				// single entry: bob gives bob.jpg and is saved, a/b gives a/b.jpg and is skipped.
				String fileName = username + ".jpg";
				if (isPlainFileName(fileName)) {
					FileUtils.saveJpegToTestFile(SDKSPManager.getUserName(),getHeadPortraitResult.getHeadPortrait(), fileName);
				}
				// Posted whether the query succeeded or not, so the dialog gets either the
				// portrait or the fallback icon.
				myHandler.sendEmptyMessage(UPDTATE_OTHER_HEADER);
			}
		}).start();

	}

	// Rejects empty names, . and .., and any name containing a forward slash, backslash or NUL
	// character.
	private static boolean isPlainFileName(String name) {
		return name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0;
	}

	/**
	 * （3）处理发来的直播；
	 * 
	 * @param startLiveTelecastEvent
	 *            ;event触发的事件
	 * @param accept
	 *            ;是否接受
	 */
	private void handleStartLiveTelecast(final StartLiveTelecastEvent startLiveTelecastEvent, boolean accept) {
		// Falls back to the singleton if onCreate has not set the field.
		if(service == null) {
			service = com.torneto.service.service.Service.getInstance();
		}
		
		HandleStartLiveTelecastParam param = new HandleStartLiveTelecastParam();
		param.setStartLiveTelecastEvent(startLiveTelecastEvent);
		// Result code 0 is sent on accept and 4 on decline; only accept registers a result
		// processor, so a decline posts nothing back to the handler.
		if(accept) {
			param.setResult((byte) 0);
			service.handleStartLiveTelecast(param, new ServiceResultProcessor() {
				
				@Override
				public void process(ServiceResult serviceResult) {
					HandleStartLiveTelecastResult result = (HandleStartLiveTelecastResult)serviceResult;
					// Zero means success here; any other code posts the result description as an
					// error warning.
					if(result.getResult() == 0)
					{
						LiveTelecastEntitiy entitiy = new LiveTelecastEntitiy();
						entitiy.setAccount(SDKSPManager.getUserName());
						String headPath = CommonUtils.getFileSavePath(SDKSPManager.getUserName())+startLiveTelecastEvent.getUserName()+".jpg";
						entitiy.setHeaderPath(headPath);
						entitiy.setUserName(startLiveTelecastEvent.getUserName());
						// The OK case opens the watch screen with the names of this event.
						Bundle bundle = new Bundle();
						bundle.putString("nickName", startLiveTelecastEvent.getNickName());
						bundle.putString("userName", startLiveTelecastEvent.getUserName());
						sendObjectMessage(HANDLE_LIVE_TELECAST_OK, bundle);
					} else {
						sendObjectMessage(HANDLE_LIVE_TELECAST_ERROR, "Handle live telecast:"+result.getResultDescription());
					}
				}
			});
		} else {
			param.setResult((byte) 4);
			service.handleStartLiveTelecast(param, null);
		}
	}
	
	/**
	 * （5）被邀请用户接受直播；
	 * 
	 * @param event
	 *            ;event触发的事件
	 * @param accept
	 *            ;是否接受
	 */
	private void handleJoinLiveTelecast(JoinLiveTelecastEvent event, boolean accept) {
		if (service == null) {
			service = com.torneto.service.service.Service.getInstance();
		}
		// Kept in a final so the anonymous result processor can read the event.
		final JoinLiveTelecastEvent joinLiveTelecastEvent = event;
		// Unlike the start path, the accept flag travels inside the param rather than as a byte
		// code.
		HandleJoinLiveTelecastParam param = new HandleJoinLiveTelecastParam(
				accept, event);
		if (accept) {
			
			service.handleJoinLiveTelecast(param,
					new ServiceResultProcessor() {

						@Override
						public void process(ServiceResult result) {
							HandleJoinLiveTelecastResult joinLiveTelecastResult = (HandleJoinLiveTelecastResult) result;
							if (joinLiveTelecastResult.getResult() == 0) {
								LiveTelecastEntitiy entitiy = new LiveTelecastEntitiy();
								entitiy.setAccount(SDKSPManager.getUserName());
								String headPath = CommonUtils
										.getFileSavePath(SDKSPManager
												.getUserName())
										+ joinLiveTelecastEvent.getUserName()
										+ ".jpg";
								entitiy.setHeaderPath(headPath);
								entitiy.setUserName(joinLiveTelecastEvent
										.getUserName());
								
								Bundle bundle = new Bundle();
								// On success the nickname comes from the join result, while the
								// user name is the event's, read back from the entity.
								bundle.putString("nickName", joinLiveTelecastResult.getNickName());
								bundle.putString("userName", entitiy.getUserName());

								sendObjectMessage(HANDLE_JOIN_LIVE_TELECAST_OK, bundle);
							} else {
								sendObjectMessage(HANDLE_JOIN_LIVE_TELECAST_ERROR, 
										"Handle join live telecast:" + joinLiveTelecastResult.getResultDescription());
							}
						}
					});
		} else {
			// A declined join passes no result processor, so nothing is posted to the handler.
			service.handleJoinLiveTelecast(param, null);
		}
	}
	
}
