/*
 * Hosts four child pages (photos, short videos, drive videos, events) in a pager, with a radio
 * group kept in step with the page shown, a popup for choosing a terminal, and an edit/cancel
 * toggle. User actions become FragmentTransEvent objects sent to transListener, the page on
 * screen; edit changes also go to the host activity. The activity pushes events back in through
 * transferEvent, which passes them on to the current page. fragmentSelectedMark makes sure each
 * page gets one SELEC_TERM event per terminal choice. Terminal-list refreshes are posted through
 * ViewHandler.
 */
package com.rendalin.lingtong.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.TermInfo;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.adapter.SpinnerAdapter;
import com.rendalin.lingtong.ui.adapter.ViewPagerAdapter;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.fragmentmanager.RecorderListType;
import com.rendalin.lingtong.ui.util.ScreenUtils;
import com.rendalin.lingtong.ui.view.NoScrollViewPager;
import com.rendalin.lingtong.ui.view.SelectedBiggerRadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FragmentTransListener so the host activity can pass edit and selection events down to
 * the page on screen.
 */
public class PhotoAlbumFragment extends BaseFragment implements
		FragmentTransListener {

	// 当前选择的终端名称
	@ViewInject(R.id.term_name)
	private TextView termName;
	// 编辑
	@ViewInject(R.id.custom_edit)
	private TextView edit;

	// 照片
	@ViewInject(R.id.photo_album_picture)
	private SelectedBiggerRadioButton picture;
	// 短视频
	@ViewInject(R.id.photo_album_short_video)
	private SelectedBiggerRadioButton shortVideo;
	// 行车视频
	@ViewInject(R.id.photo_album_drive_video)
	private SelectedBiggerRadioButton driveVideo;
	// 事件
	@ViewInject(R.id.photo_album_event)
	private SelectedBiggerRadioButton event;
	// 主界面片段adapter
	private ViewPagerAdapter viewPagerAdapter;
	/**
	 * Pager pages are added in the same order as the position constants 0 to 3 and radioButtonIDs.
	 */
	@ViewInject(R.id.photo_album_gridview)
	private NoScrollViewPager mainViewPager;

	@ViewInject(R.id.main_radiogroup)
	private RadioGroup mainVadioGroup;

	// fragment队列
	private List<Fragment> fragmentList;
	// 照片
	private PhotoFragment photoFragment;
	// 短视频
	private ShortVideoFragment shortVideoFragment;
	// 行车视频
	private DriveVideoFragment driveVideoFragment;
	// 行车事件
	private DriveEventFragment driveEventFragment;

	// 照片位置
	private static final int PHOTO_POSITION = 0;
	// 短视频位置
	private static final int SHORT_VIDEO_POSITION = 1;
	// 行车视频位置
	private static final int DRIVE_VIDEO_POSITION = 2;
	// 行车事件位置
	private static final int DRIVE_EVENT_POSITION = 3;

	/**
	 * The page currently shown. It is set in onResume and on every page change, and it receives
	 * all forwarded events.
	 */
	private FragmentTransListener transListener;
	/**
	 * The host activity, cast in onAttach. It is told whenever edit mode starts or ends.
	 */
	private FragmentTransListener parentTransListener;

	/**
	 * Built from the service's terminal list in the same order, so a row index is also a terminal
	 * index for selectTerminal.
	 */
	private List<SpinnerAdapter.TermNameStatus> recorderList;

	private PopupWindow termNamePop;

	/**
	 * Created in onResume, so it uses that thread's Looper, and termListChanged work runs there.
	 */
	private ViewHandler viewHandler;

	private final int REFRESH_TERM_LIST = 1001;

	// 每个页面是否已收到过选择终端事件
	private boolean[] fragmentSelectedMark = new boolean[] { false, false,
			false, false };

	/**
	 * Entry i is the radio button for page i; onPageSelected uses this to check the matching
	 * button.
	 */
	private int[] radioButtonIDs = new int[] { R.id.photo_album_picture,
			R.id.photo_album_short_video, R.id.photo_album_drive_video,
			R.id.photo_album_event };

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_photo_album, container, false);
	}

	@Override
	public void init(View view) {
		initViewPager();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This must run before initTermList, because initTermList sends an event to transListener.
		initTransListener();
		if (viewHandler == null) {
			viewHandler = new ViewHandler();
		}
		initTermList();
		refreshTermName();
	}

	/**
	 * Does nothing until the first onResume has created the handler.
	 */
	public void termListChanged() {
		if (viewHandler != null) {
			viewHandler.sendEmptyMessage(REFRESH_TERM_LIST);
		}
	}

	private void refreshTermList() {
		initTermList();
		refreshTermName();
	}

	private void refreshTermName() {
		TermInfo info = Service.getInstance().getTermManager()
				.getSelectedTerminal();
		if (info != null) {
			// The label is type3, module and serial joined by dashes, for example "X-Y-7".
			termName.setText(info.getMc_type3() + "-" + info.getMc_module()
					+ "-" + info.getSerial());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// Any host that is not a FragmentTransListener fails here, before the base attach
			// runs.
			parentTransListener = (FragmentTransListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ "must implement FragmentTransListener");
		}
		super.onAttach(activity);
	}

	/**
	 * Radio buttons only move the pager. The page-change listener then handles edit mode, the
	 * listener switch and the selection event.
	 */
	@OnClick({ R.id.photo_album_picture, R.id.photo_album_short_video,
			R.id.photo_album_drive_video, R.id.photo_album_event,
			R.id.path_layout, R.id.custom_edit })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_album_picture:
			changeView(PHOTO_POSITION);
			break;
		case R.id.photo_album_short_video:
			changeView(SHORT_VIDEO_POSITION);
			break;
		case R.id.photo_album_drive_video:
			changeView(DRIVE_VIDEO_POSITION);
			break;
		case R.id.photo_album_event:
			changeView(DRIVE_EVENT_POSITION);
			break;
		case R.id.path_layout:
			setSelectedTerm();

			break;
		case R.id.custom_edit:
			editMode();
			break;
		default:
			break;
		}
	}

	private void changeSelectedView(int position) {
		changeView(position);
		// Edit mode is left before transListener changes, so EDIT_OUT reaches the page being left,
		// not the new one.
		exitEditMode();
		switch (position) {
		case PHOTO_POSITION:
			transListener = photoFragment;
			break;
		case SHORT_VIDEO_POSITION:
			transListener = shortVideoFragment;
			break;
		case DRIVE_VIDEO_POSITION:
			transListener = driveVideoFragment;
			break;
		case DRIVE_EVENT_POSITION:
			transListener = driveEventFragment;
			break;
		default:
			break;
		}
		sendSelectTermEvent(position);
	}

	private void sendSelectTermEvent(int position) {
		// A page gets SELEC_TERM only on its first visit after a reset. For example, after a
		// terminal is picked, visiting page 2 sends one event, and swiping back to it again sends
		// none until the marks are reset.
		if (position < fragmentSelectedMark.length) {
			if (!fragmentSelectedMark[position]) {
				fragmentSelectedMark[position] = true;
				FragmentTransEvent event = new FragmentTransEvent();
				event.setTransEvent(FragmentTransEvent.TransEvent.SELEC_TERM);
				transListener.transferEvent(event);
			}
		}
	}

	private void setSelectedTerm() {
		// With no terminals in the service, no popup is shown.
		if (Service.getInstance().getTermList().size() != 0) {
			ListView listview = new ListView(getActivity());
			SpinnerAdapter adapter = new SpinnerAdapter(recorderList,
					getActivity());
			listview.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			listview.setBackgroundResource(R.color.main_background);
			listview.setSelector(R.drawable.selector_custom_view);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// The clicked row maps to the same terminal index, because recorderList
					// mirrors getTermList order.
					Service.getInstance().selectTerminal(position);
					if (recorderList.get(position) != null) {
						termName.setText(recorderList.get(position).getName());
					}

					// Clearing every mark makes the other pages reload when next visited. The
					// current page is told directly below.
					resetSelectedMark();
					termNamePop.dismiss();
					FragmentTransEvent event = new FragmentTransEvent();
					event.setTransEvent(FragmentTransEvent.TransEvent.SELEC_TERM);
					transListener.transferEvent(event);
				}
			});
			termNamePop = makePopupWindow(getActivity(), listview);
			termNamePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
			// Shown at the top of the window, 65 dp down from the top edge.
			termNamePop.showAtLocation(termName, Gravity.TOP, 0,
					(int) dp2px(65));
		}
	}

	private void resetSelectedMark() {
		int size = fragmentSelectedMark.length;
		for (int i = 0; i < size; i++) {
			fragmentSelectedMark[i] = false;
		}
	}

	private PopupWindow makePopupWindow(Context context, ListView listview) {

		PopupWindow window = new PopupWindow(context);

		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.addView(listview);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		window.setContentView(linearLayout);
		// The popup is three fifths of the screen width, so a 1080 px screen gives 648 px.
		window.setWidth(ScreenUtils.getScreenWidth(getActivity()) * 3 / 5);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(false);

		return window;
	}

	private void editMode() {
		// Edit state lives only in the button text: showing "cancel" means edit mode is on, so a
		// click here turns it off, and any other text turns it on.
		if (edit.getText().toString()
				.equalsIgnoreCase(getResources().getString(R.string.cancel))) {
			edit.setText(getResources().getString(R.string.edit));
			FragmentTransEvent event = new FragmentTransEvent();
			event.setTransEvent(FragmentTransEvent.TransEvent.EDIT_OUT);
			transListener.transferEvent(event);
			parentTransListener.transferEvent(event);
		} else {
			edit.setText(getResources().getString(R.string.cancel));
			FragmentTransEvent event = new FragmentTransEvent();
			event.setTransEvent(FragmentTransEvent.TransEvent.EDIT_IN);
			transListener.transferEvent(event);
			parentTransListener.transferEvent(event);
		}

	}

	private void initViewPager() {
		mainViewPager.setNoScroll(false);
		fragmentList = new ArrayList<Fragment>();
		photoFragment = new PhotoFragment();
		shortVideoFragment = new ShortVideoFragment();
		driveVideoFragment = new DriveVideoFragment();
		driveEventFragment = new DriveEventFragment();
		fragmentList.add(photoFragment);
		fragmentList.add(shortVideoFragment);
		fragmentList.add(driveVideoFragment);
		fragmentList.add(driveEventFragment);
		viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(),
				fragmentList);
		mainViewPager.setAdapter(viewPagerAdapter);
		// A limit of 4 keeps all four pages alive (three neighbours would already be enough), so
		// they keep their state and their selection marks stay meaningful.
		mainViewPager.setOffscreenPageLimit(4);
		mainViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						// This guard keeps indices outside the radio list from reaching
						// radioButtonIDs or changeSelectedView.
						if (position < radioButtonIDs.length) {
							mainVadioGroup.check(radioButtonIDs[position]);
							changeSelectedView(position);
						}
					}
				});
	}

	private void changeView(int desTab) {
		// Scrolls smoothly to the page. onPageSelected does the rest of the work when the page
		// actually changes.
		mainViewPager.setCurrentItem(desTab, true);
	}

	private void exitEditMode() {
		// Acts only while in edit mode. Both the page and the host are told, then the label goes
		// back to "edit".
		if (edit.getText().toString()
				.equalsIgnoreCase(getResources().getString(R.string.cancel))) {
			FragmentTransEvent event = new FragmentTransEvent();
			event.setTransEvent(FragmentTransEvent.TransEvent.EDIT_OUT);
			transListener.transferEvent(event);
			parentTransListener.transferEvent(event);
			edit.setText(getResources().getString(R.string.edit));
		}
	}

	@Override
	public void transferEvent(FragmentTransEvent event) {
		// DELETE, SELECTEDALL and DESELECTALL go straight to the current page. EDIT_OUT also
		// resets the button label first. Any other event, or a null one, is ignored.
		if (event.getTransEvent() != null) {
			switch (event.getTransEvent()) {
			case DELETE:
			case SELECTEDALL:
			case DESELECTALL:
				transListener.transferEvent(event);
				break;
			case EDIT_OUT:
				edit.setText(getResources().getString(R.string.edit));
				transListener.transferEvent(event);
				break;
			default:
				break;
			}
		}
	}

	private void initTransListener() {
		// Maps the pager's current item to its page. Any other index leaves the previous listener
		// in place.
		switch (mainViewPager.getCurrentItem()) {
		case PHOTO_POSITION:
			transListener = photoFragment;
			break;
		case SHORT_VIDEO_POSITION:
			transListener = shortVideoFragment;
			break;
		case DRIVE_VIDEO_POSITION:
			transListener = driveVideoFragment;
			break;
		case DRIVE_EVENT_POSITION:
			transListener = driveEventFragment;
			break;
		default:
			break;
		}
	}

	private void initTermList() {
		// Works on a copy of the service list.
		List<TermInfo> list = new ArrayList<TermInfo>(Service.getInstance()
				.getTermList());
		recorderList = new ArrayList<SpinnerAdapter.TermNameStatus>();
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter();
		for (TermInfo content : list) {
			SpinnerAdapter.TermNameStatus termNameStatus = spinnerAdapter.new TermNameStatus();
			termNameStatus.setName(content.getMc_type3() + "-"
					+ content.getMc_module() + "-" + content.getSerial());
			termNameStatus.setState(content.getWorkState());
			recorderList.add(termNameStatus);
		}
		// With no terminals, the "no terminal" text is shown. Otherwise the first name is shown
		// and the current page is told the list type is PHONE_RECORD.
		if (recorderList.size() == 0) {
			termName.setText(getResources().getString(R.string.no_term));
		} else {
			if (recorderList.get(0) != null) {
				termName.setText(recorderList.get(0).getName());
			}
			FragmentTransEvent event = new FragmentTransEvent();
			event.setRecorderListType(RecorderListType.PHONE_RECORD);
			transListener.transferEvent(event);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment becomes visible, the selected terminal name is refreshed and the
		// pages are told to reselect.
		if (isVisibleToUser) {
			System.out.println("refresh photoalbumfragment");
			refreshSelectedTerm();
		}
	}

	private void refreshSelectedTerm() {
		if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
			TermInfo termInfo = Service.getInstance().getTermManager()
					.getSelectedTerminal();
			termName.setText(termInfo.getMc_type3() + "-"
					+ termInfo.getMc_module() + "-" + termInfo.getSerial());
		}
		// Resets every page's mark, then sends SELEC_TERM only to the page on screen.
		resetSelectedMark();
		FragmentTransEvent event = new FragmentTransEvent();
		event.setTransEvent(FragmentTransEvent.TransEvent.SELEC_TERM);
		transListener.transferEvent(event);
	}

	/**
	 * Turns REFRESH_TERM_LIST messages into refreshTermList calls on the handler's thread. Other
	 * message codes are ignored.
	 */
	class ViewHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_TERM_LIST:
				refreshTermList();
				break;
			default:
				break;
			}
		}

	}

}
