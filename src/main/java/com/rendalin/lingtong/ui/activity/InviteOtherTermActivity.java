/*
 * Screen for starting a live telecast to a number that the user types, picks from the phone's
 * contacts, or taps in a history list. Clicks on four bound views come in through onClick, and the
 * contacts picker answers through onActivityResult, which writes the chosen phone into the input
 * field. startLiveTelecast queues a progress-dialog message and then hands the number to Service
 * with a callback. That callback reports back only by posting messages to mainHandler, which
 * dismisses the dialog and either opens LiveTelecastActivity or shows a warning.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torneto.service.SDKSPManager;
import com.torneto.service.database.DBUtil;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.livetelecast.LiveTelecastEntitiy;
import com.torneto.service.service.param.StartLiveTelecastParam;
import com.torneto.service.service.result.StartLiveTelecastResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.adapter.LiveTelecastAdapter;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.CommonUtils;

import java.util.List;

/**
 * @ClassName: InviteOtherTermActivity.java
 * @Description: 发起直播界面
 * 
 */
@ContentView(R.layout.activity_invite_other)
public class InviteOtherTermActivity extends TitleViewActivity {

	/**
	 * Fields marked ViewInject are filled by the xUtils injector from activity_invite_other. The
	 * int constants below are the message codes mainHandler switches on, so each code must stay
	 * distinct from the others.
	 */
	@ViewInject(R.id.lv_invites_history)
	private ListView lv_invites_history;
	/** 直播历史列表 */
	private List<LiveTelecastEntitiy> mDataList;
	/** 数据适配器 */
	private LiveTelecastAdapter mAdapter;
	/** Context */
	private Context mContext;
	/** et_dialog_live:输入电话 */
	@ViewInject(R.id.et_dialog_invites)
	private EditText et_dialog_live;
	/** 无数据显示 */
	@ViewInject(R.id.ly_invites_history)
	private LinearLayout ly_invites_history;
	/** 启动手机自带通讯录 */
	private Intent intent;
	/** 更新界面 */
	private static final int UPDATE_UI = 100;
	/** 开始登录 */
	private static final int START_LOGIN_TERM = 0;
	/** 已登录 */
	private static final int LOGIN_TERM_SUCCEED = 1;
	/** 继续登录 */
	private static final int LOGIN_TERM_CONTINUE = 2;
	/** 未登录 */
	private static final int NOT_LOGIN_TERM = 3;
	/** 已登录 */
	private static final int LOGIN_SERVER_SUCCEED = 4;
	/** 继续登录 */
	private static final int LOGIN_SERVER_CONTINUE = 5;
	/** 开始发起直播 */
	private static final int BEGIN_START_LIVE_TELECAST = 6;
	/** 发起直播成功 */
	private static final int START_LIVE_TELECAST_SUCCEED = 7;
	/** 发起直播失败 */
	private static final int START_LIVE_TELECAST_FAIL = 8;
	/** 处理直播返回信息 */
	private static final int HANDLE_LIVE_TELECAST_RESULT = 10;
	/** 处理直播返回信息 */
	private static final int HANDLE_JOIN_LIVE_TELECAST_RESULT = 12;
	/** 开始加入直播 */
	private static final int JOIN_LIVE_TELECAST = 13;
	/** 加入直播结果 */
	private static final int JOIN_LIVE_TELECAST_RESULT = 14;
	// 直播被取消
	private static final int LIVE_TELECAST_CANCELLED = 15;

	/**
	 * 点击事件响应
	 * 
	 * @param view
	 *            : view
	 */
	@OnClick({ R.id.btn_dialog_invites_cancel, R.id.tv_invite_clear,
			R.id.btn_dialog_invites_submit, R.id.img_dialog_invites_contacts })
	public void onClick(View view) {
		// The ids handled here are the four listed in the OnClick annotation. An id added there
		// needs a case here too, or it falls to default and does nothing.
		switch (view.getId()) {
		case R.id.img_dialog_invites_contacts: // 点击联系人按钮
			// 启动系统通讯录
			intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			// Request code 1 is the one onActivityResult checks, so both places must change
			// together.
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_invite_clear:
			// 清空数据
			AlertTool.warn(mContext, "提示", "是否确认删除", "确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list is emptied first so that UPDATE_UI finds size zero, hides
							// the history layout and refreshes the adapter against the empty list.
							mDataList.clear();
							mainHandler.sendEmptyMessage(UPDATE_UI);
						}
					}, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertTool.dismiss();
						}
					});
			break;
		case R.id.btn_dialog_invites_submit:
			// 开始发起直播
			startLiveTelecast(et_dialog_live.getText().toString());
			break;
		case R.id.btn_dialog_invites_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 *            : int
	 * @param obj
	 *            : object
	 */
	private void sendObjectMessage(int what, Object obj) {
		// Message.obtain takes a message from the shared pool. Sending it through mainHandler
		// makes the handling run on the handler's thread, not the caller's.
		Message message = Message.obtain();
		message.what = what;
		message.obj = obj;
		mainHandler.sendMessage(message);
	}

	/**
	 * 处理服务器返回结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Start codes open a progress dialog through initProgressDialog. Most result codes
			// close it by dismissing pDialog before they log or warn; LIVE_TELECAST_CANCELLED
			// leaves it as it is.
			switch (msg.what) {
			case START_LOGIN_TERM:
				initProgressDialog("正在连接...", InviteOtherTermActivity.this);
				break;
			case LOGIN_TERM_SUCCEED:
				// 取消对话框
				if ((pDialog != null) && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Logger.error("LOGIN_TERM_SUCCEED");
				break;
			case LOGIN_TERM_CONTINUE:
				// 取消对话框
				if ((pDialog != null) && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Logger.error("LOGIN_TERM_CONTINUE");
				break;
			case NOT_LOGIN_TERM:
				// 取消对话框
				if ((pDialog != null) && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Logger.error("NOT_LOGIN_TERM");
				break;

			case BEGIN_START_LIVE_TELECAST:
				initProgressDialog("正在发起直播...", InviteOtherTermActivity.this);
				break;
			case LIVE_TELECAST_CANCELLED:
				AlertTool.warn(InviteOtherTermActivity.this, "直播被取消");
				break;
			case START_LIVE_TELECAST_SUCCEED:
				// 取消对话框
				if ((pDialog != null) && pDialog.isShowing()) {
					pDialog.dismiss();
				}

				// nickName comes from msg.obj, which the service callback set. userName is read
				// from the input field when this message is handled, so any edit made while
				// waiting is what reaches the next screen.
				startActivity(new Intent().setClass(InviteOtherTermActivity.this, LiveTelecastActivity.class)
						.putExtra("nickName", (String)msg.obj)
						.putExtra("userName", et_dialog_live.getText().toString()));
				break;
			case START_LIVE_TELECAST_FAIL:
				// 取消对话框
				if ((pDialog != null) && pDialog.isShowing()) {
					pDialog.dismiss();
				}

				// msg.obj holds the service's result description. A null description prints as the
				// text "null" after the prefix.
				AlertTool.warn(InviteOtherTermActivity.this,"Start live telecast fail:"+ (String)msg.obj);
				break;
				
			case JOIN_LIVE_TELECAST:
				initProgressDialog("正在加入直播...", InviteOtherTermActivity.this);
				break;
			case JOIN_LIVE_TELECAST_RESULT:
				// 取消对话框
				if ((pDialog != null) && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				AlertTool.warn(InviteOtherTermActivity.this, (String) msg.obj);
				break;	
				
			case HANDLE_LIVE_TELECAST_RESULT:
				// 取消对话框
				if ((pDialog != null) && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				AlertTool.warn(InviteOtherTermActivity.this, (String) msg.obj);
				break;
			case HANDLE_JOIN_LIVE_TELECAST_RESULT:
				// 取消对话框
				if ((pDialog != null) && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				AlertTool.warn(InviteOtherTermActivity.this, (String) msg.obj);
				break;
			case UPDATE_UI: // 通知界面刷新
				// 判断数据个数
				if (mDataList.size() == 0) {
					ly_invites_history.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void init() {
		// 获得上下文
		mContext = getApplicationContext();
		// 对标题栏进行操作
		initTitleBar();
		// 初始化列表
		initAdapter();
	}

	// 初始化列表
	private void initAdapter() {
		// With no history the layout is hidden and no adapter or item listener is set up, so
		// mAdapter stays unset.
		if ((mDataList == null) || (mDataList.size() == 0)) {
			// 无数据
			ly_invites_history.setVisibility(View.GONE);
			return;
		}

		mAdapter = new LiveTelecastAdapter(mContext, mainHandler, mDataList);
		lv_invites_history.setAdapter(mAdapter);
		// 设置数据项点击事件
		lv_invites_history
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row id, cast to int, is the index into mDataList, so this depends on
						// the adapter using each row's list position as its id. Tapping row 2 then
						// copies entry 2's user name into the input field.
						et_dialog_live.setText(mDataList.get((int) id)
								.getUserName());
					}
				});
	}

	/**
	 * 对标题栏进行操作
	 */
	private void initTitleBar() {
		// 获得视图ID
		initTitleView();
		// 初始化左侧返回按钮
		initLeftBackView("发起直播");
	}

	/** 发起直播 */
	private void startLiveTelecast(String userName) {
		// The dialog message is queued before the request, so the progress dialog is up before any
		// result message can be handled.
		mainHandler.sendEmptyMessage(BEGIN_START_LIVE_TELECAST);
		Service service = Service.getInstance();
		
		StartLiveTelecastParam param = new StartLiveTelecastParam();
		param.setPhone(userName);
		service.startLiveTelecast(param, new ServiceResultProcessor() {

			@Override
			public void process(ServiceResult serviceResult) {
				// The cast relies on the service handing this callback a StartLiveTelecastResult.
				StartLiveTelecastResult result = (StartLiveTelecastResult)serviceResult;
				
				// A result code of 0 is the success case; any other code falls through to the
				// failure message.
				if (result.getResult() == 0) {
					LiveTelecastEntitiy ent = new LiveTelecastEntitiy();
					ent.setAccount(SDKSPManager.getUserName());
					// The header path joins the current user's save directory with the typed
					// number and ".jpg", so for number 12345 it ends in 12345.jpg.
					String hederPath = CommonUtils.getFileSavePath(SDKSPManager
							 .getUserName()) + (et_dialog_live.getText().toString()) + ".jpg";
					ent.setHeaderPath(hederPath);
					ent.setUserName(et_dialog_live.getText().toString());
					
					// obtainMessage ties the message to mainHandler, so sendToTarget delivers the
					// nickname there. The UI work then runs on the handler's thread, whichever
					// thread runs process.
					Message msg= mainHandler.obtainMessage();
					msg.what = START_LIVE_TELECAST_SUCCEED;
					msg.obj = result.getNickName();					
					msg.sendToTarget();	
					
					return;
				}
				
				sendObjectMessage(START_LIVE_TELECAST_FAIL, result.getResultDescription());				
				return;
			}
		});
	}

	/** 获得页面选择返回值 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 1, the contacts pick, is acted on; other codes pass through untouched.
		case 1:
			// 如果返回结果正确
			if (resultCode == RESULT_OK) {
				// The returned data holds the picked contact's URI. The cursor is managed by the
				// activity, and moveToFirst puts it on that contact's row before DBUtil reads the
				// phone from it.
				Uri contact = data.getData();
				Cursor cursor = managedQuery(contact, null, null, null, null);
				cursor.moveToFirst();
				et_dialog_live.setText(DBUtil.getContactPhone(cursor));
			}
			break;
		}
	}
	
}
