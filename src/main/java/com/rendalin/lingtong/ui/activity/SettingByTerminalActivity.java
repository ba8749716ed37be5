/*
 * Shows and edits the settings of the selected terminal. onResume calls getTermInfo, which queries
 * the service; a successful result is stored in terminalInfo, and the handler then copies it into
 * the views. Each switch, seek bar and row first checks an AuthorityManager right, then calls a
 * Service method with a ServiceResultProcessor callback. The callback never touches views itself:
 * it posts a message code to MyHandler, and the handler updates the screen. When a change fails,
 * the handler flips the switch back to its previous position, so the switches keep matching the
 * terminal.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torneto.service.net.msg.term.TermModel;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.authority.ExecutableAuthority;
import com.torneto.service.service.compatibility.Feature;
import com.torneto.service.service.event.MicrophoneStateEvent;
import com.torneto.service.service.param.ModifyNightVisionParam;
import com.torneto.service.service.param.ModifyRecordStoragePercentParam;
import com.torneto.service.service.param.SetRecordAudioParam;
import com.torneto.service.service.param.SyncTimeParam;
import com.torneto.service.service.result.EquipNightVisionResult;
import com.torneto.service.service.result.FormatTFCardResult;
import com.torneto.service.service.result.GetTermParamResult;
import com.torneto.service.service.result.MatchRCResult;
import com.torneto.service.service.result.ModifyNightVisionResult;
import com.torneto.service.service.result.ModifyRecordStoragePercentResult;
import com.torneto.service.service.result.ModifyRemoteConnectPromptResult;
import com.torneto.service.service.result.ModifyRemoteSnapSyncResult;
import com.torneto.service.service.result.ModifyVibrationSensResult;
import com.torneto.service.service.result.ModifyWaterMarkResult;
import com.torneto.service.service.result.RebootTermResult;
import com.torneto.service.service.result.ResetTermResult;
import com.torneto.service.service.result.SetRecordAudioResult;
import com.torneto.service.service.result.SyncTimeResult;
import com.torneto.service.service.result.TransformVideoResult;
import com.torneto.service.service.termdata.NightVisionStatus;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.NumSeekbar;
import com.rendalin.lingtong.ui.view.SwitchView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

@ContentView(R.layout.activity_setting_by_terminal)
public class SettingByTerminalActivity extends TitleViewActivity {

	/**
	 * Message codes handled by MyHandler's switch; no two handler codes share a value. The
	 * REQUEST_CODE_* values and MODIFY_APN are request codes for startActivityForResult instead,
	 * so their numbers only meet onActivityResult and never the handler.
	 */
	private static final int EQUIP_NIGHT_VISION_FAILED = 1025;

	private static final int EQUIP_NIGHT_VISION_SUCCESS = 1026;

	/**
	 * Used only as the request code when opening ModifyApnActivity. onActivityResult has no case
	 * for it, so the new APN reaches the screen through the fresh query that onResume runs on
	 * return.
	 */
	private static final int MODIFY_APN = 1024;

	private static final int MODIFY_NIGHT_VISION_FAILED = 1020;

	private static final int MODIFY_NIGHT_VISION_SUCCESS = 1019;

	private static final int MODIFY_NIGHT_VISION_NO_AUTHNORITY = 1018;

	private static final int MODIFY_WATER_MARK_FAILED = 1017;

	private static final int MODIFY_WATER_MARK_SUCCESS = 1016;

	private static final int MODIFY_WATER_MARK_NO_AUTHNORITY = 1015;

	private static final int FORMAT_TFCARD_RESULT = 1014;

	private static final int MODIFY_REMOTE_CONNECT_PROMTP_NO_AUTHORITY = 1013;

	private static final int MODIFY_REMOTE_CONNECT_PROMTP_FAILED = 1012;

	private static final int MODIFY_REMOTE_CONNECT_PROMTP_SUCCESS = 1011;

	private static final int MODIFY_REC_REMOTE_SNAP_NO_AUTHORITY = 1010;

	private static final int MODIFY_REC_REMOTE_SNAP_FIALED = 1009;

	private static final int MODIFY_REC_REMOTE_SNAP_SUCCESS = 1008;

	private static final int MODIFY_REC_AUDIO_SUCCESS = 1007;

	private static final int MODIFY_REC_AUDIO_FAILED = 1006;

	private static final int SHOW_TOAST = 1005;

	private static final int MODIFY_TERM_RECORD_FAILED = 1004;

	private static final int MODIFY_TERM_RECORD_SUCCESS = 1003;

	private static final int GET_TERM_PRARM_SUCCESS = 1002;

	private static final int REQUEST_CODE_NICKNAME = 1000;

	private static final int REQUEST_CODE_SHOOTING_TIME = 1001;

	/**
	 * Request code for the sleep-time screen. It shares the number 1006 with
	 * MODIFY_REC_AUDIO_FAILED, but request codes and handler codes are compared in separate
	 * places, so they never mix.
	 */
	private static final int REQUEST_CODE_SLEEP_TIME = 1006;

	private static final int MICROPHONE_STATE_CHANGED = 1023;

	private static final int REBOOT_TERM_SUCCESS = 1021;

	private static final int RESET_TERM_SUCCESS = 1022;

	private Service service;

	@ViewInject(R.id.tv_terminal_termname)
	private TextView termName;

	@ViewInject(R.id.tv_terminal_nickname)
	private TextView termNickName;

	@ViewInject(R.id.tv_terminal_duration)
	private TextView terminalDuration;

	@ViewInject(R.id.tv_terminal_sleep)
	private TextView terminalSleep;

	@ViewInject(R.id.switch_setting_rec_audio)
	private SwitchView recAudioSwitchView;

	@ViewInject(R.id.switch_setting_remote_snap)
	private SwitchView recRemoteSnap;

	@ViewInject(R.id.switch_setting_remote_connect)
	private SwitchView recRemoteConnect;

	@ViewInject(R.id.switch_setting_watermark)
	private SwitchView waterMark;

	@ViewInject(R.id.rl_terminal_model)
	private RelativeLayout rlTerminalModel;

	@ViewInject(R.id.tv_terminal_model)
	private TextView termModel;

	@ViewInject(R.id.switch_setting_equip_night_vision)
	private SwitchView equipNightVision;

	@ViewInject(R.id.switch_setting_night_vision)
	private SwitchView modifyNightVision;

	@ViewInject(R.id.switch_setting_transform_video)
	private SwitchView transformVideo;

	@ViewInject(R.id.ll_terminal_remote_snap_sync)
	private LinearLayout termRemoteSnapLayout;

	@ViewInject(R.id.seekBar_terminal)
	private NumSeekbar seekBar;

	@ViewInject(R.id.transformvideo_layout)
	private View transformvideoLayout;
	@ViewInject(R.id.transformvideo_line)
	private View transformvideoLine;

	@ViewInject(R.id.seekbar_vibration_sens)
	private NumSeekbar vibrationSens;

	@ViewInject(R.id.tv_terminal_quality)
	private TextView terminalQuality;

	@ViewInject(R.id.tv_terminal_vibration_sens_num)
	private TextView vibrationNum;

	@ViewInject(R.id.rl_terminal_sleep)
	private LinearLayout termSleepLayout;

	@ViewInject(R.id.rl_terminal_vibration)
	private LinearLayout termVibrationLayout;

	@ViewInject(R.id.rl_terminal_flow)
	private LinearLayout termFlowLayout;

	@ViewInject(R.id.rl_terminal_night_vision)
	private RelativeLayout nightVisionLayout;

	@ViewInject(R.id.line_night_vision)
	private View nightVisionLine;

	@ViewInject(R.id.switch_terminal_night_vision)
	private SwitchView nightVisionSwitch;

	@ViewInject(R.id.ly_terminal_apn)
	private RelativeLayout ly_terminal_apn;

	@ViewInject(R.id.tv_terminal_apn)
	private TextView tv_terminal_apn;

	@ViewInject(R.id.apn_line)
	private View apn_line;

	/**
	 * Last successful parameter query. It stays null until getTermInfo succeeds, and onClick
	 * refuses every row action while it is null.
	 */
	private GetTermParamResult terminalInfo;

	@ViewInject(R.id.tv_terminal_vibration)
	private TextView vibrationMessageType;

	/**
	 * Created with the activity, so its messages run on the thread that constructed the activity.
	 * That is where every view update from a service callback ends up.
	 */
	private MyHandler myHandler = new MyHandler(this);

	/**
	 * Timeout passed to formatTermTFCard. The progress dialog opened by doFormatTFCard stays up
	 * until that call reports back through FORMAT_TFCARD_RESULT.
	 */
	private final long FORMAT_TFCARD_TIMEOUT = 60000L;

	/**
	 * Shared cancel action for the format-card warning; it only closes the AlertTool dialog.
	 */
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AlertTool.dismiss();
		}
	};

	/**
	 * A static nested class holds no implicit reference to the activity, and the WeakReference
	 * lets a finished activity be collected even while delayed messages are still queued. If the
	 * activity is gone, handleMessage drops the message.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<SettingByTerminalActivity> mainActivityReference;

		public MyHandler(SettingByTerminalActivity activity) {
			mainActivityReference = new WeakReference<SettingByTerminalActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			SettingByTerminalActivity curActivity = mainActivityReference.get();
			if (curActivity != null) {
				switch (msg.what) {
				// A successful query closes the progress dialog opened in getTermInfo and then
				// fills every view from terminalInfo.
				case GET_TERM_PRARM_SUCCESS:
					curActivity.dimissProgress();
					curActivity.refreshTermInfoView();
					break;
				case SHOW_TOAST:
					curActivity.showToast((String) msg.obj);
					break;
				// The storage seek bar was disabled when the drag ended. It is enabled again on
				// both outcomes, so one request must finish before the next drag can send another.
				case MODIFY_TERM_RECORD_SUCCESS:
					curActivity.seekBar.setEnabled(true);
					curActivity.showToast(curActivity.getResources().getString(R.string.modify_success));
					break;
				case MODIFY_TERM_RECORD_FAILED:
					curActivity.seekBar.setEnabled(true);
					curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed_hint));
					break;
				// The switch already shows the value the user chose. Inverting it restores the
				// position it had before the failed request.
				case MODIFY_REC_AUDIO_FAILED:
					curActivity.recAudioSwitchView.setSwitchStatus(!curActivity.recAudioSwitchView.getSwitchStatus());
					curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed_hint));
					break;
				case MODIFY_REC_AUDIO_SUCCESS:
					curActivity.modifyRecAudioSuccess();
					break;
				case MODIFY_REC_REMOTE_SNAP_SUCCESS:
					curActivity.modifyRecRemoteSnapSuccess();
					break;
				case MODIFY_REC_REMOTE_SNAP_FIALED:
					curActivity.recRemoteSnap.setSwitchStatus(!curActivity.recRemoteSnap.getSwitchStatus());
					curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed_hint));
					break;
				// No toast here, because setAcceptRemoteSnap has already shown the authority error
				// message; the switch is only moved back.
				case MODIFY_REC_REMOTE_SNAP_NO_AUTHORITY:
					curActivity.recRemoteSnap.setSwitchStatus(!curActivity.recRemoteSnap.getSwitchStatus());
					break;
				case MODIFY_REMOTE_CONNECT_PROMTP_SUCCESS:
					curActivity.modifyRemoteConnectPromtpSuccess();
					break;
				case MODIFY_REMOTE_CONNECT_PROMTP_FAILED:
					curActivity.recRemoteConnect.setSwitchStatus(!curActivity.recRemoteConnect.getSwitchStatus());
					curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed_hint));
					break;
				case MODIFY_REMOTE_CONNECT_PROMTP_NO_AUTHORITY:
					curActivity.recRemoteConnect.setSwitchStatus(!curActivity.recRemoteConnect.getSwitchStatus());
					break;
				// obj holds the success or failure string built in doFormatTFCard.
				case FORMAT_TFCARD_RESULT:
					curActivity.formatTFcardResult(msg.obj.toString());
					break;
				// Lack of authority and a failed request share one branch, so a denied watermark
				// change shows both the authority error, from modifyWaterMark, and the generic
				// failure hint.
				case MODIFY_WATER_MARK_NO_AUTHNORITY:
				case MODIFY_WATER_MARK_FAILED:
					curActivity.waterMark.setSwitchStatus(!curActivity.waterMark.getSwitchStatus());
					curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed_hint));
					break;
				case MODIFY_WATER_MARK_SUCCESS:
					curActivity.modifyWaterMarkSuccess();
					break;
				// Same shared branch as the watermark: revert the switch and show the failure
				// hint.
				case MODIFY_NIGHT_VISION_NO_AUTHNORITY:
				case MODIFY_NIGHT_VISION_FAILED:
					curActivity.modifyNightVision.setSwitchStatus(!curActivity.modifyNightVision.getSwitchStatus());
					curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed_hint));
					break;
				case MODIFY_NIGHT_VISION_SUCCESS:
					curActivity.modifyNightVisionSuccess();
					break;
				case REBOOT_TERM_SUCCESS:
					curActivity.termRebootSuccess();
					break;
				case RESET_TERM_SUCCESS:
					curActivity.termResetSuccess();
					break;
				case MICROPHONE_STATE_CHANGED:
					curActivity.refreshMicrophoneState(msg);
					break;
				case EQUIP_NIGHT_VISION_FAILED:
					curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed_hint));
					break;
				// The Bundle's "open" flag carries the state that was requested, so the toast
				// describes the request, not the switch's current position.
				case EQUIP_NIGHT_VISION_SUCCESS:
					if (msg == null || msg.getData() == null) {
						return;
					}
					boolean isOpen = msg.getData().getBoolean("open");
					curActivity.equipNightVisionSuccess(isOpen);
					break;
				default:
					break;
				}
			}
		};
	};

	@Override
	public void init() {
		// The service must be set before initView, because the listeners installed there read this
		// field.
		service = Service.getInstance();
		initTileBar();
		initAuthority();
		initView();
		registerMicrophoneStateEvent();
	}

	/**
	 * Hides the sleep-time, vibration and remote-snap rows when the matching visibility right is
	 * off. If there is no manager, their layout visibility is left as it is.
	 */
	private void initAuthority() {
		AuthorityManager manager = AuthorityManager.getInstance();
		if (manager != null) {
			termSleepLayout.setVisibility(manager.canShowModifySleepTime().isVisible() ? View.VISIBLE : View.GONE);
			termVibrationLayout.setVisibility(manager.canShowModifyVibrationSensitivity().isVisible() ? View.VISIBLE : View.GONE);

			termRemoteSnapLayout.setVisibility(manager.canShowModifyRemoteSnapSnyc().isVisible() ? View.VISIBLE : View.GONE);
		}
	}

	private void initView() {
		// The name comes from the locally selected terminal, so it can be shown before the
		// parameter query returns; an empty name leaves the label unchanged.
		if (Service.getInstance().getTermManager().getSelectedTerminal() != null &&
				!TextUtils.isEmpty(Service.getInstance().getTermManager().getSelectedTerminal().getTermName())) {
			termName.setText(Service.getInstance().getTermManager().getSelectedTerminal().getTermName());
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Disabled until MyHandler gets MODIFY_TERM_RECORD_SUCCESS or
				// MODIFY_TERM_RECORD_FAILED. The request is sent only when the drag ends, not on
				// each progress step.
				seekBar.setEnabled(false);
				ModifyRecordStoragePercentParam param = new ModifyRecordStoragePercentParam();
				// The seek bar's progress goes straight through as the storage percent; for
				// example, a thumb left at 40 sends 40.
				param.setPercent(seekBar.getProgress());

				service.modifyRecordStoragePercent(param, new ServiceResultProcessor() {
					@Override
					public void process(ServiceResult serviceResult) {
						ModifyRecordStoragePercentResult result = (ModifyRecordStoragePercentResult) serviceResult;
						Message msg = myHandler.obtainMessage();

						// A result code of 0 counts as success; any other value counts as failure.
						if (result.getResult() == 0) {
							msg.what = MODIFY_TERM_RECORD_SUCCESS;
						} else {
							msg.what = MODIFY_TERM_RECORD_FAILED;
						}
						msg.sendToTarget();
					}
				});
			}
		});

		// Every switch starts off until refreshTermInfoView sets it from the query.
		recAudioSwitchView.setSwitchStatus(false);
		recAudioSwitchView.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				setAcceptRecAudio(open);
			}
		});
		recRemoteSnap.setSwitchStatus(false);
		recRemoteSnap.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				setAcceptRemoteSnap(open);
			}
		});

		recRemoteConnect.setSwitchStatus(false);
		recRemoteConnect.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				setRemoteConnectPrompt(open);
			}
		});

		vibrationSens.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A denied change puts the thumb back at the value last read from the terminal, so
				// the bar does not show a setting the terminal never took.
				ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canModifyVibrationSensitivity();
				if (executableAuthority == null || !executableAuthority.isExecutable()) {
					ToastUtils.showToast(executableAuthority.getErrorMessage());
					seekBar.setProgress(terminalInfo.getVibrationSensitivity());
				} else {
					modifyVibrationSens(seekBar.getProgress());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Keeps the percent label in step while dragging; for example, progress 75 shows
				// "75%".
				vibrationNum.setText(String.valueOf(seekBar.getProgress()) + "%");
			}
		});

		waterMark.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				modifyWaterMark(open);
			}

		});
		modifyNightVision.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean open) {
				modifyNightVision(open);
			}

		});
		// The transform-video row and its divider appear only with the canTransformVideo right,
		// and only then does the switch get a listener. refreshTermInfoView can still hide the row
		// later for terminals not in home model.
		if (!(AuthorityManager.getInstance().canTransformVideo().isExecutable())) {
			transformvideoLayout.setVisibility(View.GONE);
			transformvideoLine.setVisibility(View.GONE);
		} else {
			transformvideoLayout.setVisibility(View.VISIBLE);
			transformvideoLine.setVisibility(View.VISIBLE);
			transformVideo.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

				@Override
				public void onSwitchChanged(boolean open) {
					transformVideo(open);
				}
			});

		}
		if (!AuthorityManager.getInstance().canChangeToHomeModel().isExecutable()) {
			rlTerminalModel.setVisibility(View.GONE);
		}
		// The APN row and its divider line are shown or hidden together.
		if (AuthorityManager.getInstance().canSetApn().isExecutable()) {
			ly_terminal_apn.setVisibility(View.VISIBLE);
			apn_line.setVisibility(View.VISIBLE);
		} else {
			ly_terminal_apn.setVisibility(View.GONE);
			apn_line.setVisibility(View.GONE);
		}
		// The whole night-vision block depends on canModifyNightVision. Its switch starts off and
		// sends equip requests through equipNightVision.
		if (AuthorityManager.getInstance().canModifyNightVision().isExecutable()) {
			nightVisionLayout.setVisibility(View.VISIBLE);
			nightVisionLine.setVisibility(View.VISIBLE);
			nightVisionSwitch.setSwitchStatus(false);
			nightVisionSwitch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

				@Override
				public void onSwitchChanged(boolean open) {
					equipNightVision(open);
				}
			});
		} else {
			nightVisionLayout.setVisibility(View.GONE);
			nightVisionLine.setVisibility(View.GONE);
		}

	}

	/**
	 * Sends the equip or unequip request. The state asked for is put into the success message's
	 * Bundle under "open", because the handler needs it to pick the right toast. Both outcomes are
	 * posted with a one-second delay.
	 */
	protected void equipNightVision(final boolean open) {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canModifyNightVision();
		if (executableAuthority != null && executableAuthority.isExecutable()) {
			Service.getInstance().equipNightVision(open, new ServiceResultProcessor() {
				@Override
				public void process(ServiceResult serviceResult) {
					EquipNightVisionResult result = (EquipNightVisionResult) serviceResult;
					if (result.getResult() == 0) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("open", open);
						message.setData(bundle);
						message.what = EQUIP_NIGHT_VISION_SUCCESS;
						myHandler.sendMessageDelayed(message, 1000L);
					} else {
						myHandler.sendEmptyMessageDelayed(EQUIP_NIGHT_VISION_FAILED, 1000L);
					}
				}
			});
		} else {
			ToastUtils.showToast(executableAuthority.getErrorMessage());
		}
	}

	/**
	 * Maps the switch to NIGHT_ON or NIGHT_OFF. Without the right, the message is still sent after
	 * one second so that the handler puts the switch back.
	 */
	protected void modifyNightVision(boolean open) {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canModifyNightVision();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			ToastUtils.showToast(executableAuthority.getErrorMessage());
			myHandler.sendEmptyMessageDelayed(MODIFY_NIGHT_VISION_NO_AUTHNORITY, 1000L);
		} else {
			ModifyNightVisionParam param = new ModifyNightVisionParam();
			param.setNightVisionStatus(open ? NightVisionStatus.NIGHT_ON : NightVisionStatus.NIGHT_OFF);
			service.modifyNightVision(param, new ServiceResultProcessor() {

				@Override
				public void process(ServiceResult serviceResult) {
					ModifyNightVisionResult result = (ModifyNightVisionResult) serviceResult;
					if (result.getResult() == 0) {
						myHandler.sendEmptyMessageDelayed(MODIFY_NIGHT_VISION_SUCCESS, 1000L);
					} else {
						myHandler.sendEmptyMessageDelayed(MODIFY_NIGHT_VISION_FAILED, 1000L);
					}
				}
			});
		}

	}

	/**
	 * Sends the watermark flag directly as a boolean. Success, failure and denial all arrive in
	 * MyHandler after a one-second delay; failure and denial revert the switch.
	 */
	protected void modifyWaterMark(boolean open) {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canModifyWaterMark();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			ToastUtils.showToast(executableAuthority.getErrorMessage());
			myHandler.sendEmptyMessageDelayed(MODIFY_WATER_MARK_NO_AUTHNORITY, 1000L);
		} else {

					service.modifyWaterMark(open, new ServiceResultProcessor() {
							
							@Override
							public void process(ServiceResult serviceResult) {
								ModifyWaterMarkResult result = (ModifyWaterMarkResult)serviceResult;
								if(result.getResult()==0){
									myHandler.sendEmptyMessageDelayed(MODIFY_WATER_MARK_SUCCESS, 1000L);
								}else{
									myHandler.sendEmptyMessageDelayed(MODIFY_WATER_MARK_FAILED, 1000L);
								}
							}
						});
					}

	

	}

	/**
	 * Records the "ModifyRemoteVoice" analytics event only when the change is actually sent; a
	 * denied change reverts the switch through the no-authority code.
	 */
	protected void setRemoteConnectPrompt(boolean open) {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canModifyRemoteConnectPrompt();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			ToastUtils.showToast(executableAuthority.getErrorMessage());
			myHandler.sendEmptyMessageDelayed(MODIFY_REMOTE_CONNECT_PROMTP_NO_AUTHORITY, 1000L);
		} else {
			MobclickAgent.onEvent(this, "ModifyRemoteVoice");
			service.modifyRemoteConnectPrompt(open, new ServiceResultProcessor() {

				@Override
				public void process(ServiceResult serviceResult) {
					ModifyRemoteConnectPromptResult result = (ModifyRemoteConnectPromptResult) serviceResult;
					if (result.getResult() == 0) {
						myHandler.sendEmptyMessageDelayed(MODIFY_REMOTE_CONNECT_PROMTP_SUCCESS, 1000L);
					} else {
						myHandler.sendEmptyMessageDelayed(MODIFY_REMOTE_CONNECT_PROMTP_FAILED, 1000L);
					}
				}
			});
		}
	}

	/**
	 * Remote snap sync follows the same pattern as the connect prompt: an authority check, an
	 * analytics event, a service call, then a delayed result code that either shows a toast or
	 * reverts the switch.
	 */
	protected void setAcceptRemoteSnap(boolean open) {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canModifyRemoteSnapSync();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			myHandler.sendEmptyMessageDelayed(MODIFY_REC_REMOTE_SNAP_NO_AUTHORITY, 1000L);
			ToastUtils.showToast(executableAuthority.getErrorMessage());
		} else {
			MobclickAgent.onEvent(this, "ModifyRemote");
			service.modifyRemoteSnapSync(open, new ServiceResultProcessor() {

				@Override
				public void process(ServiceResult serviceResult) {
					ModifyRemoteSnapSyncResult result = (ModifyRemoteSnapSyncResult) serviceResult;
					if (result.getResult() == 0) {
						myHandler.sendEmptyMessageDelayed(MODIFY_REC_REMOTE_SNAP_SUCCESS, 1000L);
					} else {
						myHandler.sendEmptyMessageDelayed(MODIFY_REC_REMOTE_SNAP_FIALED, 1000L);
					}
				}
			});
		}
	}

	/**
	 * Has no authority check, unlike the other switches; a failed result still reverts the switch
	 * through MODIFY_REC_AUDIO_FAILED.
	 */
	private void setAcceptRecAudio(boolean open) {
		MobclickAgent.onEvent(this, "ModifyREC");
		SetRecordAudioParam param = new SetRecordAudioParam();
		param.setRecordAudio(open);

		service.setRecordAudio(param, new ServiceResultProcessor() {

			@Override
			public void process(ServiceResult serviceResult) {
				SetRecordAudioResult result = (SetRecordAudioResult) serviceResult;
				if (result.getResult() == 0) {
					myHandler.sendEmptyMessageDelayed(MODIFY_REC_AUDIO_SUCCESS, 1000L);
				} else {
					myHandler.sendEmptyMessageDelayed(MODIFY_REC_AUDIO_FAILED, 1000L);
				}
			}
		});
	}

	private void initTileBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.term_management));
	}

	/**
	 * Microphone state pushed by the service is forwarded as a boxed Boolean in msg.obj.
	 * refreshMicrophoneState unboxes it to set the recording-audio switch.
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
	 * The message comes from the "open" flag in equipNightVision's Bundle: false gives the unequip
	 * text, true gives the equip text.
	 */
	private void equipNightVisionSuccess(boolean isOpen) {
		if (!isOpen) {
			showToast(getResources().getString(R.string.unequit_night_vision_success));
		} else {
			showToast(getResources().getString(R.string.equit_night_vision_success));
		}
	}

	@OnClick({ R.id.ly_terminal_nickname, R.id.ly_terminal_password, R.id.rl_terminal_sleep, R.id.ly_snyc_term, R.id.ly_format_tfcard, R.id.rl_terminal_vibration,
			R.id.rl_terminal_flow, R.id.rl_terminal_quality, R.id.rl_terminal_shooting_time, R.id.rl_terminal_prompt, R.id.rl_terminal_upgrade, R.id.ly_terminal_control,
			R.id.rl_terminal_model, R.id.rl_terminal_reboot, R.id.rl_terminal_reset, R.id.ly_terminal_apn })
	public void onClick(View v) {
		// Every row here reads terminalInfo, so all of them wait until the first successful query;
		// until then only a "getting info" toast appears.
		if (terminalInfo == null) {
			ToastUtils.showToast(getResources().getString(R.string.getting_term_info));
			return;
		}

		switch (v.getId()) {
		case R.id.ly_terminal_nickname:
			MobclickAgent.onEvent(this, "ModifyWifiName");
			Intent intent = new Intent(this, UpdateByTerminalNickNameActivity.class);
			intent.putExtra("nickName", terminalInfo.getTermName());
			startActivityForResult(intent, REQUEST_CODE_NICKNAME);
			break;
		case R.id.ly_terminal_password:
			MobclickAgent.onEvent(this, "ModifyWifiPassword");
			startActivity(new Intent(this, ModifyWIFIPasswdActivity.class));
			break;
		case R.id.rl_terminal_sleep:
			MobclickAgent.onEvent(this, "ModifySleepTime");
			// Passes the current sleep time so the editor can show it. The result returns under
			// REQUEST_CODE_SLEEP_TIME.
			startActivityForResult(new Intent(this, ModifySleepTimeActivity.class).putExtra("sleepTime", terminalInfo.getTimeBeforeSleep()), REQUEST_CODE_SLEEP_TIME);
			break;
		case R.id.ly_snyc_term:
			doSyncTermTime();
			break;
		case R.id.ly_format_tfcard:
			formatTFCard();
			break;
		case R.id.rl_terminal_vibration:
			termVibrationManager();
			break;
		case R.id.rl_terminal_flow:
			startActivity(new Intent(this, SettingByFlowActivity.class));
			break;
		case R.id.rl_terminal_quality:
			modifyTerminalQuality();
			break;
		case R.id.rl_terminal_shooting_time:
			MobclickAgent.onEvent(this, "ModifySnapTime");
			// Duration is divided by 60 in integer arithmetic, the same conversion as the label;
			// for example, 150 gives 2.
			startActivityForResult(new Intent(this, ModifyShootingTimeActivity.class).putExtra("shootingTime", terminalInfo.getDuration() / 60L), REQUEST_CODE_SHOOTING_TIME);
			break;
		case R.id.rl_terminal_prompt:
			promptManager();
			break;
		case R.id.rl_terminal_upgrade:
			checkUpgrade();
			break;
		case R.id.ly_terminal_control:
			terminalControl();
			break;
		case R.id.rl_terminal_model:
			modifyTerminalModel();
			break;
		case R.id.rl_terminal_reboot:
			termReboot();
			break;
		case R.id.rl_terminal_reset:
			termReset();
			break;
		case R.id.ly_terminal_apn:
			MobclickAgent.onEvent(this, "ModifyApn");
			Intent apnIntent = new Intent(this, ModifyApnActivity.class);
			apnIntent.putExtra("apn", terminalInfo.getApnSet());
			startActivityForResult(apnIntent, MODIFY_APN);
			// Returns instead of breaking; since the method ends right after the switch, the
			// effect is the same.
			return;
		default:
			break;
		}
	}

	/**
	 * Opens the model editor with the current model and the Wi-Fi name and password, so that
	 * screen can show them.
	 */
	private void modifyTerminalModel() {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canModifyTermModel();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			showToast(executableAuthority.getErrorMessage());
			return;
		}
		Intent intent = new Intent(SettingByTerminalActivity.this, ModifyTermModelActivity.class);
		intent.putExtra("termModel", terminalInfo.getTermModel());
		intent.putExtra("wifiName", terminalInfo.getWifiName());
		intent.putExtra("wifiPsw", terminalInfo.getWifiPassword());
		startActivity(intent);
	}

	/**
	 * Gated by canModifyVibrationMessage and opens the message-type editor with the current type.
	 */
	private void termVibrationManager() {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canModifyVibrationMessage();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			showToast(executableAuthority.getErrorMessage());
			return;
		}
		Intent intent = new Intent(SettingByTerminalActivity.this, ModifyVibrationMessageActivity.class);
		intent.putExtra("VibrationType", terminalInfo.getVibrationMessageType());
		startActivity(intent);
	}

	/**
	 * Opens EquipNightVisionActivity with the terminal's current equip state, after the same
	 * night-vision right check used by the switches.
	 */
	private void nightVisionManager() {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canModifyNightVision();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			ToastUtils.showToast(executableAuthority.getErrorMessage());
		} else {
			Intent intent = new Intent(SettingByTerminalActivity.this, EquipNightVisionActivity.class);
			intent.putExtra("isNightVisionOpen", terminalInfo.isEquiptNightVision());
			startActivity(intent);
		}
	}

	/**
	 * The array's order matters to PromptToneActivity: index 0 holds the on/off prompt flag and
	 * index 1 the remote-connect prompt flag.
	 */
	private void promptManager() {
		Intent intent = new Intent(SettingByTerminalActivity.this, PromptToneActivity.class);
		boolean[] promptList = { terminalInfo.isOnOffPrompt(), terminalInfo.isRemoteConnectPrompt() };
		intent.putExtra("promptList", promptList);
		startActivity(intent);

	}

	/**
	 * Chooses the toast from the switch position, which at this point is the value the user set
	 * and the terminal accepted.
	 */
	private void modifyWaterMarkSuccess() {
		if (waterMark.getSwitchStatus()) {
			showToast(getResources().getString(R.string.water_mark_open));
		} else {
			showToast(getResources().getString(R.string.water_mark_closed));
		}
	}

	private void modifyNightVisionSuccess() {
		if (modifyNightVision.getSwitchStatus()) {
			showToast(getResources().getString(R.string.night_vision_open));
		} else {
			showToast(getResources().getString(R.string.night_vision_closed));
		}
	}

	/**
	 * Asks for confirmation first; doResetTerm runs only from the confirm button. The cancel
	 * button only closes any progress dialog.
	 */
	private void termReset() {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canResetTerm();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			showToast(executableAuthority.getErrorMessage());
			return;
		}
		AlertTool.warn(getApplicationContext(), getResources().getString(R.string.warning_hint), getResources().getString(R.string.terminal_reset), getResources().getString(
				R.string.ensure_hint), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doResetTerm();
			}

		}, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dimissProgress();
			}
		});
	}

	/**
	 * Same confirm-then-act flow as termReset, but it calls doRebootTerm.
	 */
	private void termReboot() {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canRebootTerm();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			showToast(executableAuthority.getErrorMessage());
			return;
		}
		AlertTool.warn(getApplicationContext(), getResources().getString(R.string.warning_hint), getResources().getString(R.string.terminal_reboot), getResources().getString(
				R.string.ensure_hint), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doRebootTerm();
			}

		}, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dimissProgress();
			}
		});
	}

	/**
	 * Success is posted as REBOOT_TERM_SUCCESS. Failure is turned into a plain SHOW_TOAST with the
	 * reboot-failed text.
	 */
	private void doRebootTerm() {
		service.rebootTerm(new ServiceResultProcessor() {

			@Override
			public void process(ServiceResult serviceResult) {
				RebootTermResult result = (RebootTermResult) serviceResult;
				if (result.getResult() == 0) {
					sendMessage(REBOOT_TERM_SUCCESS, null);
				} else {
					sendMessage(SHOW_TOAST, getResources().getString(R.string.reboot_term_failed));
				}
			}
		});
	}

	/**
	 * The dialog has only a confirm button, since both second-button arguments are null.
	 * Confirming opens MainViewActivity and finishes this screen.
	 */
	private void termRebootSuccess() {
		AlertTool.warn(getApplicationContext(), getResources().getString(R.string.warning_hint), getResources().getString(R.string.reboot_term_success), getResources().getString(
				R.string.ensure_hint), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SettingByTerminalActivity.this, MainViewActivity.class);
				startActivity(intent);
				finish();
			}

		}, null, null);
	}

	/**
	 * Mirrors doRebootTerm: a 0 result posts RESET_TERM_SUCCESS, any other result posts the
	 * reset-failed toast.
	 */
	private void doResetTerm() {
		service.resetTerm(new ServiceResultProcessor() {

			@Override
			public void process(ServiceResult serviceResult) {
				ResetTermResult result = (ResetTermResult) serviceResult;
				if (result.getResult() == 0) {
					sendMessage(RESET_TERM_SUCCESS, null);
				} else {
					sendMessage(SHOW_TOAST, getResources().getString(R.string.reset_term_failed));
				}
			}
		});
	}

	/**
	 * msg.obj is the Boolean from registerMicrophoneStateEvent, and it is unboxed here.
	 */
	public void refreshMicrophoneState(Message msg) {
		boolean open = (Boolean) msg.obj;
		recAudioSwitchView.setSwitchStatus(open);
	}

	/**
	 * As after a reboot, the only button returns to MainViewActivity and closes this screen.
	 */
	private void termResetSuccess() {
		AlertTool.warn(getApplicationContext(), getResources().getString(R.string.warning_hint), getResources().getString(R.string.reset_term_success),
				getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(SettingByTerminalActivity.this, MainViewActivity.class);
						startActivity(intent);
						finish();
					}

				}, null, null);

	}

	/**
	 * Reuses the update screen; the "isTermUpgrade" extra set to true tells it the upgrade is for
	 * the terminal.
	 */
	private void checkUpgrade() {
		Intent intent = new Intent(this, SettingByUpdateActivity.class);
		intent.putExtra("isTermUpgrade", true);
		startActivity(intent);
	}

	/**
	 * Always closes the format progress dialog, and shows a toast only when the text is not empty.
	 */
	public void formatTFcardResult(String content) {
		dimissProgress();
		if (!TextUtils.isEmpty(content)) {
			showToast(content);
		}
	}

	public void modifyRemoteConnectPromtpSuccess() {
		if (recRemoteConnect.getSwitchStatus()) {
			showToast(getResources().getString(R.string.rec_remote_connect_prompt_open));
		} else {
			showToast(getResources().getString(R.string.rec_remote_connect_prompt_closed));
		}

	}

	/**
	 * A switch that reads on gives the "open" text and one that reads off gives the "closed" text;
	 * the double negation through isRemoteOpen ends at that same mapping.
	 */
	public void modifyRecRemoteSnapSuccess() {
		boolean isRemoteOpen = recRemoteSnap.getSwitchStatus() ? false : true;
		if (isRemoteOpen) {
			showToast(getResources().getString(R.string.rec_remote_snap_mode_closed));
		} else {
			showToast(getResources().getString(R.string.rec_remote_snap_mode_open));
		}

	}

	/**
	 * Same mapping as modifyRecRemoteSnapSuccess: a switch that reads on shows the "open" string,
	 * and off shows the "closed" string.
	 */
	public void modifyRecAudioSuccess() {
		boolean isOpen = recAudioSwitchView.getSwitchStatus() ? false : true;
		if (isOpen) {
			showToast(getResources().getString(R.string.rec_viode_mode_closed));
		} else {
			showToast(getResources().getString(R.string.rec_viode_mode_open));
		}
	}

	/**
	 * Copies one query result into every view. A result whose query did not succeed is only
	 * logged, and the views keep their earlier values.
	 */
	public void refreshTermInfoView() {
		if (!terminalInfo.isQuerySucceed()) {
			Logger.log("get terminal param fail");
			return;
		}
		termNickName.setText(terminalInfo.getTermName());
		seekBar.setProgress(terminalInfo.getRecordStoragePercent());
		// Duration is divided by 60 in integer arithmetic before the minute suffix is added; for
		// example, 90 shows "1" followed by the minute text.
		terminalDuration.setText(terminalInfo.getDuration() / 60L + getResources().getString(R.string.minute));
		terminalSleep.setText((int) terminalInfo.getTimeBeforeSleep() + getResources().getString(R.string.minute));
		recAudioSwitchView.setSwitchStatus(terminalInfo.isRecAudioOpen());
		recRemoteSnap.setSwitchStatus(terminalInfo.isRemoteSnapSync());
		recRemoteConnect.setSwitchStatus(terminalInfo.isRemoteConnectPrompt());
		vibrationSens.setProgress(terminalInfo.getVibrationSensitivity());
		vibrationNum.setText(String.valueOf(terminalInfo.getVibrationSensitivity()) + "%");

		// A resolution code of 1 shows "1080P"; every other value shows "720P".
		byte quality = terminalInfo.getRecordResolution();
		terminalQuality.setText(quality == 1 ? "1080P" : "720P");
		waterMark.setSwitchStatus(terminalInfo.getWaterMark());
		// The switch is on only when the status equals NIGHT_ON_DIGIT; any other status shows off.
		modifyNightVision.setSwitchStatus(terminalInfo.getNightVisonStatus() == NightVisionStatus.NIGHT_ON_DIGIT);

		// A message type of 0 selects the first label; any other value selects the second.
		vibrationMessageType.setText(terminalInfo.getVibrationMessageType() == 0 ? getResources().getString(R.string.vibration_type_one) : getResources()
				.getString(R.string.vibration_type_two));

		termModel.setText(terminalInfo.getTermModel() == TermModel.VEHICEL_MODEL ? getResources().getString(R.string.term_vehicle_model) : getResources().getString(
				R.string.term_home_model));

		// Only 0 and 1 are mapped to off and on. Any other status leaves the switch where it was.
		if (terminalInfo.getTransformStatus() == 0) {
			transformVideo.setSwitchStatus(false);
		} else if (1 == terminalInfo.getTransformStatus()) {
			transformVideo.setSwitchStatus(true);
		}
		// A null APN keeps the label's previous text.
		if (terminalInfo.getApnSet() != null) {
			tv_terminal_apn.setText(terminalInfo.getApnSet());
		}
		nightVisionSwitch.setSwitchStatus(terminalInfo.isEquiptNightVision());

		// Hides transform video for every model except HOME_MODEL, even when initView showed the
		// row because of authority.
		if (terminalInfo.getTermModel() != TermModel.HOME_MODEL) {
			transformvideoLayout.setVisibility(View.GONE);
			transformvideoLine.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens the quality editor with the raw resolution code after a canModifyVideoQuality check.
	 */
	private void modifyTerminalQuality() {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canModifyVideoQuality();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			ToastUtils.showToast(executableAuthority.getErrorMessage());
		} else {
			Intent intent = new Intent(this, ModifyVideoQualityActivity.class);
			intent.putExtra("videoQuality", terminalInfo.getRecordResolution());
			startActivity(intent);
		}
	}

	/**
	 * Shows the control dialog before asking the terminal to match. The callback closes that
	 * dialog whatever the result, but only a 0 result posts the match_success toast.
	 */
	private void terminalControl() {
		AlertTool.warnTermControl(this);
		service.matchRC(new ServiceResultProcessor() {

			@Override
			public void process(ServiceResult serviceResult) {
				MatchRCResult result = (MatchRCResult) serviceResult;
				AlertTool.dismiss();
				if (result.getResult() == 0) {
					Message msg = myHandler.obtainMessage();
					msg.what = SHOW_TOAST;
					msg.obj = getResources().getString(R.string.match_success);
					msg.sendToTarget();
				}
			}
		});

	}

	/**
	 * Sends 1 to transform and 0 to stop, and only when the terminal's feature reports transform
	 * video above 0. For a terminal without the feature, nothing is sent.
	 */
	private void transformVideo(boolean transform) {
		byte TransformVideoStatus = transform ? (byte) 1 : (byte) 0;
		Feature termFeature = Service.getInstance().getFeatureManager().getTermFeature();
		if (termFeature.getTransformVideo() > 0) {
			Service.getInstance().transformVideo(TransformVideoStatus, new ServiceResultProcessor() {

				@Override
				public void process(ServiceResult serviceResult) {
					if (serviceResult instanceof TransformVideoResult) {
						TransformVideoResult result = (TransformVideoResult) serviceResult;
					}

				}
			});
		}
	}

	/**
	 * Formatting runs only after the warning dialog is confirmed; the cancel button uses the
	 * shared cancelListener.
	 */
	private void formatTFCard() {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canFormatTermTFCard();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			showToast(executableAuthority.getErrorMessage());
		} else {
			AlertTool.warn(this, getResources().getString(R.string.warning_hint), getResources().getString(R.string.format_tfcard_warn), getResources().getString(
					R.string.ensure_hint), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					doFormatTFCard();

				}
			}, getResources().getString(R.string.cancel), cancelListener);
		}
	}

	/**
	 * Opens a separate sensitivity editor with the current value. The seek bar listener in
	 * initView calls modifyVibrationSens directly instead.
	 */
	@Deprecated
	protected void doVibrationSens() {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canModifyVibrationSensitivity();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			ToastUtils.showToast(executableAuthority.getErrorMessage());
		} else {
			Intent intent = new Intent(SettingByTerminalActivity.this, ModifyVibrationSensActivity.class);
			intent.putExtra("vibrationSens", terminalInfo.getVibrationSensitivity());
			startActivity(intent);
		}
	}

	/**
	 * The new sensitivity is sent as given by the seek bar. Both outcomes end in a SHOW_TOAST
	 * message, so the bar itself is not moved back on failure.
	 */
	private void modifyVibrationSens(int sens) {
		Service.getInstance().modifyVibrationSensitivity(sens, new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				ModifyVibrationSensResult result = (ModifyVibrationSensResult) serviceResult;

				if (result.getResult() != 0) {
					sendMessage(SHOW_TOAST, getResources().getString(R.string.modify_failed));
				} else {
					sendMessage(SHOW_TOAST, getResources().getString(R.string.modify_success));
				}
			}
		});
	}

	/**
	 * The progress dialog opened here is closed by formatTFcardResult, which the handler calls on
	 * FORMAT_TFCARD_RESULT for both success and failure.
	 */
	private void doFormatTFCard() {
		showProgressDialog(getResources().getString(R.string.format_tfcard_hint), false);
		service.formatTermTFCard(FORMAT_TFCARD_TIMEOUT, new ServiceResultProcessor() {

			@Override
			public void process(ServiceResult serviceResult) {
				FormatTFCardResult result = (FormatTFCardResult) serviceResult;
				if (result.getResult() == 0) {
					sendMessage(FORMAT_TFCARD_RESULT, getResources().getString(R.string.format_tfcard_success));
				} else {
					sendMessage(FORMAT_TFCARD_RESULT, getResources().getString(R.string.format_tfcard_failed));
				}
			}
		});
	}

	/**
	 * SyncTimeParam is sent without any field being set. Success and failure both become
	 * SHOW_TOAST messages with the matching text.
	 */
	private void doSyncTermTime() {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canSyncTime();
		if (executableAuthority == null || !executableAuthority.isExecutable()) {
			ToastUtils.showToast(executableAuthority.getErrorMessage());
		} else {
			MobclickAgent.onEvent(this, "SyncTermTime");
			SyncTimeParam param = new SyncTimeParam();
			service.syncTime(param, new ServiceResultProcessor() {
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
	}

	/**
	 * obtainMessage sets myHandler as the message's target, so sendToTarget queues it there; arg1
	 * is stored in obj, not in the Message's arg1 field.
	 */
	private void sendMessage(int what, Object arg1) {
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.obj = arg1;
		msg.sendToTarget();
	}

	/**
	 * Runs on every resume, so returning from any editor re-reads all parameters. Only a 0 result
	 * with isQuerySucceed true replaces terminalInfo; anything else shows an error toast and
	 * closes the screen.
	 */
	private void getTermInfo() {

		showProgressDialog(getResources().getString(R.string.getting_term_info), true);

		service.getTermParam(new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				GetTermParamResult result = (GetTermParamResult) serviceResult;

				if (result.getResult() == 0 && result.isQuerySucceed()) {
					// Assigned before the message is sent, so refreshTermInfoView in the handler
					// already sees the new result.
					terminalInfo = (GetTermParamResult) serviceResult;
					myHandler.sendEmptyMessage(GET_TERM_PRARM_SUCCESS);
				} else {
					sendMessage(SHOW_TOAST, getResources().getString(R.string.getting_term_info_error));
					finish();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		getTermInfo();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, and the texts here are replaced again by the
		// query onResume starts.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_NICKNAME:
				termNickName.setText(data.getStringExtra("nickname"));
				break;
			case REQUEST_CODE_SHOOTING_TIME:
				// The returned shooting time is shown exactly as sent back, without the minute
				// suffix that refreshTermInfoView adds.
				terminalDuration.setText(data.getStringExtra("shootingTime"));
				break;

			case REQUEST_CODE_SLEEP_TIME:
				terminalSleep.setText(data.getStringExtra("sleepTime") + getResources().getString(R.string.minute));
				break;
			default:
				break;
			}
		}
	}
}
