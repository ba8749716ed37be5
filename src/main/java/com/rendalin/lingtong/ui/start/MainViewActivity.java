/*
 * Hosts the app's main screen: a five-page pager whose fragments are switched by a bottom bar,
 * plus overlays for multi-select editing, search filtering and first-run introductions. Service
 * events and server messages often arrive off the UI thread. They are turned into what codes and
 * posted to a weak-referenced Handler, which then updates views or forwards a FragmentTransEvent.
 * transListener is shared state: it points at the fragment for the current tab and receives every
 * activity-to-fragment event. Fragments report back through transferEvent on this activity.
 * Listeners are registered in init() and onResume() and are all detached in onDestroy().
 */
package com.rendalin.lingtong.ui.start;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torneto.service.SDKSPManager;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.TermWarningChangedReq;
import com.torneto.service.net.msg.server.TermWarningChangedRsp;
import com.torneto.service.net.util.MessageProcessor;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.event.MessageEvent;
import com.torneto.service.service.event.TermListChangeEvent;
import com.torneto.service.service.event.TermStateUpdateEvent;
import com.torneto.service.service.event.UpgradeEvent;
import com.torneto.service.service.event.UserIdentityUpdateEvent;
import com.torneto.service.service.upgrade.AppUpgradeListener;
import com.torneto.service.service.upgrade.DownloadListener;
import com.torneto.service.service.upgrade.TermUpgradeListener;
import com.torneto.service.service.user.Message;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.App;
import com.rendalin.lingtong.ui.AppManager;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.activity.ConnectTermActivity;
import com.rendalin.lingtong.ui.activity.TermUpgradeActivity;
import com.rendalin.lingtong.ui.adapter.ViewPagerAdapter;
import com.rendalin.lingtong.ui.devicestatus.fragment.MplanetFragment;
import com.rendalin.lingtong.ui.fragment.ConnectFragment;
import com.rendalin.lingtong.ui.fragment.LocationFragment;
import com.rendalin.lingtong.ui.fragment.PhotoAlbumFragment;
import com.rendalin.lingtong.ui.fragment.UserFragment;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.introduce.IntroduceManager;
import com.rendalin.lingtong.ui.misc.MessageNotification;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.NotificationUtil;
import com.rendalin.lingtong.ui.util.OptionDialogUtil;
import com.rendalin.lingtong.ui.view.CenterRadioButton;
import com.rendalin.lingtong.ui.view.NoScrollViewPager;
import com.rendalin.lingtong.ui.view.OptionDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * xUtils inflates this layout for the activity, and each ViewInject field below is bound to the
 * view with the matching id in it.
 */
@ContentView(R.layout.activity_mainview)
public class MainViewActivity extends BaseActivity implements FragmentTransListener {

    private static final String TAG = "MainViewActivity";
    /**
     * Page indexes must match the order in which initViewPager adds fragments: 0 is
     * MplanetFragment, 1 PhotoAlbumFragment, 2 ConnectFragment, 3 LocationFragment and 4
     * UserFragment.
     */
    private static final int MPLANET_POSITION = 0;
    private static final int PHOTO_ALBUM_POSITION = 1;
    private static final int DRIVE_RECORD_POSITION = 3;
    private static final int USER_POSITION = 4;


    private static final int CONNECT_POSITION = 2;

    @ViewInject(R.id.main_view_record)
    private CenterRadioButton driverRecord;
    @ViewInject(R.id.main_view_mplanet)
    private CenterRadioButton mplanet;
    @ViewInject(R.id.main_view_photo)
    private CenterRadioButton photoAlbum;
    @ViewInject(R.id.main_view_user)
    private CenterRadioButton user;
    @ViewInject(R.id.select_all)
    private Button select;

    /**
     * what codes posted to MyHandler; together with the codes declared further down and the
     * literal 10000, they must stay distinct for the handler switch to tell them apart.
     */
    private static final int USER_IDENTITY_KICKED = 1002;
    private static final int USER_IDENTITY_OFFLINE = 1000;
    private static final int USER_IDENTITY_ONLINE = 1001;
    private static final int USER_IDENTITY_NOUSE = 1010;

    @ViewInject(R.id.main_gridview)
    private NoScrollViewPager mainViewPager;

    //fragment
    private MplanetFragment mplanetFragment;
    private ConnectFragment conncetFragment;
    private LocationFragment locationFragment;

    private PhotoAlbumFragment photoAblumFragment;
    private UserFragment userFragment;

    /**
     * Supplied by a search fragment through setSearchSelectClickListener; it stays null until
     * then, and the tv_sure and tv_clean handlers skip the listener calls while it is null.
     */
    public SearchSelectClickListener selectListener;
    /**
     * Scratch list reused for the last confirmed search keys; it is cleared before each confirm or
     * clean and then handed to APPSPManager.setUserSearch.
     */
    private List<String> checked = new ArrayList<>();


    @Override
    public void init() {
        // Order matters: the fragments built here are referenced by the lines below,
        // introduceManager must exist before initProcessor registers its listener, and
        // transListener is set before anything can send an event through it.
        initViewPager();
        transListener = mplanetFragment;
        startUpdateData();
        initIntroduce();
        initProcessor();
        initTransListener();
        checkPermission();  //检查权限
        // Resets the saved keyword search each time the main screen is created, so a keyword from
        // an earlier session is not reapplied.
        APPSPManager.setUser_KeySearch("");

        // Both the user data and its name are checked, because the crash reporter is tagged only
        // when a name is actually available.
        if (Service.getInstance().getUserData() != null &&
                Service.getInstance().getUserData().getUserName() != null) {
            CrashReport.setUserId(Service.getInstance().getUserData().getUserName());
        }

        notificationEnabled();  //检查是否打开了前台通知
    }

    /**********************************************************************************************
     *  介绍界面
     *********************************************************************************************/
    @ViewInject(R.id.introduce_connect)
    private RelativeLayout introduceConnect;
    @ViewInject(R.id.introduce_bind)
    private LinearLayout introduceBind;
    @ViewInject(R.id.layout_introduce_term_condition)
    private RelativeLayout introduceTermCondition;

    /**
     * Monitor shared by the introduction callback, which waits on it, and by the three "known"
     * buttons in onClick, which call notify on it after the user dismisses an overlay.
     */
    private Object introduceLock = new Object();
    private IntroduceManager introduceManager;


    /**
     * The manager is started before its listener is set in registerIntroduceProcessor, which runs
     * later in init().
     */
    private void initIntroduce() {
        introduceManager = IntroduceManager.getInstance();
        introduceManager.start();
    }

    /**
     * 开始更新相关的内容
     */
    private void startUpdateData() {
        // Asks the service's identity manager to keep the login state current and to refresh the
        // basic and extended user info; identity changes come back through the
        // UserIdentityUpdateEvent processor.
        Service.getInstance().getUserIdentityManager().startMaintainUserIdentity();
        Service.getInstance().getUserIdentityManager().startUpdateUserBaseInfo();
        Service.getInstance().getUserIdentityManager().startUpdateUserExtInfo();
    }


    private void startUpgradeThread() {
        boolean isRealAccount = false;
        if (Service.getInstance().getUserIdentity() != UserIdentity.ANONYMOUS) {
            isRealAccount = true;
        }

    }

    /**
     * Reselects the event target from the pager's current page, used after init and after
     * onNewIntent moves to another tab; an index outside 0 to 4 leaves transListener unchanged.
     */
    private void initTransListener() {
        switch (mainViewPager.getCurrentItem()) {
            case MPLANET_POSITION:
                transListener = mplanetFragment;
                break;
            case PHOTO_ALBUM_POSITION:
                transListener = photoAblumFragment;
                break;
            case CONNECT_POSITION:
                transListener = conncetFragment;
                break;
            case DRIVE_RECORD_POSITION:
                transListener = locationFragment;
                break;
            case USER_POSITION:
                transListener = userFragment;
                break;
            default:
                break;
        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished activity
     * alive; once the activity has been collected, every message is dropped at the null check.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<MainViewActivity> mainActivityReference;

        public MyHandler(MainViewActivity activity) {
            mainActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // The reference is read once per message, so every branch below works on the same
            // activity instance.
            MainViewActivity curActivity = mainActivityReference.get();
            if (curActivity == null) {
                return;
            }
            switch (msg.what) {
                case USER_IDENTITY_OFFLINE: {
                    curActivity.userOffline();
                }
                break;

                case USER_IDENTITY_ONLINE: {
                    curActivity.userOnline();
                }
                break;
                case USER_IDENTITY_KICKED:
                    curActivity.userKicked();
                    break;

                // Unlike the kicked case, the session, stored user, user type and search are
                // cleared at once, before the dialog is shown; userNouse then only needs to route
                // to login.
                case USER_IDENTITY_NOUSE:
                    Service.getInstance().logoutServer();
                    Service.getInstance().getUserDataManager().delCurrentUser();
                    APPSPManager.setUser_type(null);
                    APPSPManager.setUserSearch(null);
                    curActivity.userNouse();
                    break;
                case APP_NEED_UPGRADE: {
                    // msg.obj is the Boolean boxed by the UpgradeEvent processor; it is unboxed
                    // here for checkAppVersion.
                    curActivity.checkAppVersion((Boolean) msg.obj);
                }
                break;

                case REFRESH_HAVE_NEW_MESSAGE_INFORM: {
                    curActivity.setNewMessage();
                }
                break;

                case REFRESH_HAVE_SHOW_NOTIFICATION: {
                    curActivity.showNewMessageNotification(msg.obj);
                }
                break;
                // The three introduction overlays are only made visible here; they are hidden
                // again by the matching "known" buttons in onClick.
                case SHOW_INTRODUCE_CONNECT: {
                    curActivity.introduceConnect.setVisibility(View.VISIBLE);
                }
                break;

                case SHOW_INTRODUCE_BIND: {
                    curActivity.introduceBind.setVisibility(View.VISIBLE);
                }
                break;

                case SHOW_INTRODUCE_TERM_CONDITION: {
                    curActivity.introduceTermCondition.setVisibility(View.VISIBLE);
                }
                break;

                case JUMP_TO_LIVE: {
                    curActivity.jumpToLive();
                }
                break;
                // Generic toast channel: both the terminal upgrade result text and the app
                // download failure text are posted with this code.
                case 10000: {
                    MainViewActivity.showToast(msg.obj);
                }
                break;
                default:
                    break;
            }

        }
    } //end MyHandler


    @OnClick({2131624025, 2131624026, 2131624022, 2131624027, 2131624030, 2131624079, 2131623971, 2131624343,
            2131624339, 2131623993, 2131624357, 2131623992, 2131624363, 2131624195, 2131624194})
    private void onClick(View view) {
        // Routes clicks from the bottom bar, the edit and search panels, and the introduction
        // overlays; a branch that switches tabs also points transListener at that tab's fragment,
        // so later events reach it.
        switch (view.getId()) {
            case R.id.delete:
                deleteSelect();
                break;

            case R.id.select_all:
                selectAll();
                break;

            case R.id.main_view_mplanet:
                changeView(MPLANET_POSITION);
                transListener = mplanetFragment;
                // The mplanet tab first pushes the current login state and then asks the fragment
                // to redraw, so the redraw sees the up-to-date identity.
                refreshUserIdentity();
                sendTransEvent(FragmentTransEvent.TransEvent.REFRESH_UI);
                break;

            case R.id.main_view_photo:
                changeView(PHOTO_ALBUM_POSITION);
                transListener = photoAblumFragment;
                break;

            case R.id.main_view_connect:
                // The connect tab goes through connectTerm, which also sends SELEC_TERM in
                // addition to switching pages.
                connectTerm();
                break;

            case R.id.main_view_record:
                changeView(DRIVE_RECORD_POSITION);
                transListener = locationFragment;
                sendTransEvent(FragmentTransEvent.TransEvent.REFRESH_UI);
                break;
            case R.id.main_view_user:
                changeView(USER_POSITION);
                transListener = userFragment;
                sendTransEvent(FragmentTransEvent.TransEvent.REFRESH_UI);
                break;

            case R.id.tv_sure:

                if (selectListener != null) {
                    // checked is emptied even when the listener has no keys; in that case the
                    // saved search is left as it was and only a log line is written.
                    checked.clear();

                    if(selectListener.getKey() == null || selectListener.getKey().size() == 0 ) {
                        Logger.verbose(" 搜索类型为空");
                    } else {
                        checked.addAll(selectListener.getKey());
                        APPSPManager.setUserSearch(checked);
                    }
                }

                FragmentTransEvent trans1 = new FragmentTransEvent();
                trans1.setTransEvent(FragmentTransEvent.TransEvent.START_SEARCH);
                // START_SEARCH is sent even when selectListener is null, so the fragment searches
                // with whatever keys were saved earlier.
                transListener.transferEvent(trans1);
                hideSearch();
                break;
            case R.id.tv_clean:

                // Clearing stores an empty list rather than null, and the search panel stays open
                // while the fragment redraws with no filter.
                if (selectListener != null) {
                    selectListener.clear();
                    checked.clear();
                    APPSPManager.setUserSearch(checked);
                }

                FragmentTransEvent clean = new FragmentTransEvent();
                clean.setTransEvent(FragmentTransEvent.TransEvent.REFRESH_UI);
                transListener.transferEvent(clean);
                break;

            case R.id.img_introduce_known:
                introduceConnect.setVisibility(View.GONE);
                // Storing false keeps this introduction from being shown again; the notify then
                // wakes the thread blocked in showIntroduceConnect.
                APPSPManager.setIntroduceConnect(false);
                synchronized (introduceLock) {
                    introduceLock.notify();
                }
                break;
            case R.id.img_introduce_known_scan:
                introduceBind.setVisibility(View.GONE);
                APPSPManager.setIntroduceBind(false);
                synchronized (introduceLock) {
                    introduceLock.notify();
                }
                break;
            case R.id.img_introduce_term_condition_known:
                introduceTermCondition.setVisibility(View.GONE);
                APPSPManager.setIntroduceTerm(false);
                synchronized (introduceLock) {
                    introduceLock.notify();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Wraps one TransEvent and hands it to the fragment of the current tab; transListener must be
     * set, which init() guarantees.
     */
    private void sendTransEvent(FragmentTransEvent.TransEvent transEvent) {
        FragmentTransEvent event = new FragmentTransEvent();
        event.setTransEvent(transEvent);
        transListener.transferEvent(event);
    }

    /**
     * 连接终端操作就需要切换界面以及
     */
    private void connectTerm() {
        // The pager is moved and transListener reassigned before the event is sent, so SELEC_TERM
        // reaches ConnectFragment and not the previous tab's fragment.
        changeView(CONNECT_POSITION);
        transListener = conncetFragment;
        FragmentTransEvent trans = new FragmentTransEvent();
        trans.setTransEvent(FragmentTransEvent.TransEvent.SELEC_TERM);
        transListener.transferEvent(trans);
    }

    /**
     * 删除设备列表的选中项
     */
    private void deleteSelect() {
        // The activity does not track the selection; the current fragment removes its own selected
        // items when it receives DELETE.
        FragmentTransEvent trans = new FragmentTransEvent();
        trans.setTransEvent(FragmentTransEvent.TransEvent.DELETE);
        transListener.transferEvent(trans);
    }

    /**
     * 设备列表全选
     */
    private void selectAll() {
        // The button text is the only record of the toggle state: if it reads "select all",
        // SELECTEDALL is sent and the label turns to "deselect all"; otherwise DESELECTALL is sent
        // and the label returns to "select all".
        boolean selectAll = TextUtils.equals(select.getText().toString(),
                getResources().getString(R.string.select_all));
        FragmentTransEvent trans = new FragmentTransEvent();
        if (selectAll) {
            trans.setTransEvent(FragmentTransEvent.TransEvent.SELECTEDALL);
            select.setText(getResources().getString(R.string.deselect_all));
        } else {
            trans.setTransEvent(FragmentTransEvent.TransEvent.DESELECTALL);
            select.setText(getResources().getString(R.string.select_all));
        }
        transListener.transferEvent(trans);

    }

    /**
     * true shows the deselect-all text and false the select-all text, which selectAll() later
     * reads back to decide its next event.
     */
    private void setSelectAll(boolean isAll) {
        select.setText(isAll ? getResources().getString(R.string.deselect_all) : getResources().getString(
                R.string.select_all));
    }

    /**********************************************************************************************
     *  ViewPager
     *********************************************************************************************/
    private ViewPagerAdapter mViewPagerAdapter;
    private List<Fragment> mFragmentList;

    /**
     * Paging by swipe is turned off, so pages change only through changeView.
     */
    private void initViewPager() {
        mainViewPager.setNoScroll(true);
        mFragmentList = new ArrayList<>();
        // index 0
        mplanetFragment = new MplanetFragment();
        // The callback only posts JUMP_TO_LIVE; jumpToLive then runs later from the handler's
        // queue rather than inside the fragment's click.
        mplanetFragment.setJumpToLiveOnClickListener(new MplanetFragment.JumpToLiveOnClickListener() {

            @Override
            public void onClickListener() {
                if (myHandler != null) {
                    myHandler.sendEmptyMessage(JUMP_TO_LIVE);
                }
            }
        });
        photoAblumFragment = new PhotoAlbumFragment();

        // index 2
        conncetFragment = new ConnectFragment();
        // index 3
        locationFragment = new LocationFragment();

        userFragment = new UserFragment();

        mFragmentList.add(mplanetFragment);
        mFragmentList.add(photoAblumFragment);
        mFragmentList.add(conncetFragment);
        mFragmentList.add(locationFragment);
        mFragmentList.add(userFragment);
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mainViewPager.setAdapter(mViewPagerAdapter);
        // A limit of 4 with 5 pages keeps every fragment alive beside the current one, so the
        // fragment fields stay valid targets for events and term-list callbacks after a tab
        // switch.
        mainViewPager.setOffscreenPageLimit(4);
    }

    private void jumpToLive() {
        // The connect radio button is checked first so that the bottom bar matches the page that
        // connectTerm switches to.
        if (connect != null) {
            connect.setChecked(true);
        }
        connectTerm();
    }

    /**
     * An UNKNOWN identity opens the login screen, but the pager still moves to desTab underneath
     * it.
     */
    private void changeView(int desTab) {
        if (Service.getInstance().getUserIdentity() == UserIdentity.UNKNOWN) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        mainViewPager.setCurrentItem(desTab, true);
        // Leaving the mplanet page lets the introduction manager continue.
        if (desTab != MPLANET_POSITION) {
            introduceManager.setContinue(true);
        }
    }

    /**********************************************************************************************
     *  事件监听注册
     *********************************************************************************************/
    private void initProcessor() {
        registerUserIdentityUpdateProcessor();
        registerUpgradeProcessor();
        registerUpgradeEventProcessor();
        registerMessagBoxProcessor();

        registerIntroduceProcessor();
    }

    /**
     * Only the connect introduction is shown here; the bind and term callbacks return false
     * without posting any overlay.
     */
    private void registerIntroduceProcessor() {
        introduceManager.setIntroduceListener(new IntroduceManager.IntroduceListener() {

            @Override
            public boolean showIntroduceBind() {
                return false;
            }

            @Override
            public boolean showIntroduceConnect() {
                // Posting through the handler shows the overlay from the handler's queue, while
                // this callback's thread goes on to block below.
                sendMessage(SHOW_INTRODUCE_CONNECT, null);

                // 等待用户点击“知道了”后再继续
                synchronized (introduceLock) {
                    try {
                        // Blocks until one of the "known" buttons calls notify on introduceLock;
                        // an interrupt only prints the trace and the method still returns false.
                        introduceLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            public boolean showIntroduceTerm() {
                return false;
            }
        });
    }

    private void showNewMessageNotification(Object object) {
        // A null object shows nothing; any other object is shown as its toString() text in a new
        // MessageNotification.
        if (object != null) {
            String content = object.toString();
            MessageNotification notification = new MessageNotification();
            notification.showNotification(content);
        }

    }

    /**
     * Sent to whichever fragment currently holds transListener, so only the visible tab learns of
     * the new message.
     */
    public void setNewMessage() {
        FragmentTransEvent trans = new FragmentTransEvent();
        trans.setTransEvent(FragmentTransEvent.TransEvent.HAS_NEW_MESSAGE);
        transListener.transferEvent(trans);
    }

    private void checkAppVersion(boolean needUpgrade) {
        // The event carries only the upgrade flag and has no TransEvent set.
        FragmentTransEvent trans = new FragmentTransEvent();
        trans.setNeedUpgrade(needUpgrade);
        transListener.transferEvent(trans);
    }

    protected void registerUserIdentityUpdateProcessor() {
        Service.getInstance().registerServiceEventProcessor(UserIdentityUpdateEvent.class,
                new ServiceEventProcessor() {
                    @Override
                    public void process(ServiceEvent event) {
                        UserIdentityUpdateEvent evt = (UserIdentityUpdateEvent) event;
                        // Runs on whatever thread the service delivers on; checkUserIdentity only
                        // posts a handler message, so the fragments are updated from the handler's
                        // queue.
                        if (evt != null) {
                            checkUserIdentity(evt.getUserIdentity());
                        }
                    }

                    @Override
                    public Class<? extends ServiceEvent> expectedEventType() {
                        return UserIdentityUpdateEvent.class;
                    }
                });
    }

    /**
     * Pushes the current identity to the current fragment directly, without going through the
     * handler; KICKED, NOUSE and any other state are ignored here and reach the UI only through
     * checkUserIdentity.
     */
    private void refreshUserIdentity() {

        UserIdentity userIdentity = Service.getInstance().getUserIdentity();

        switch (userIdentity) {
            case ONLINE: {
                userOnline();
            }
            break;

            case OFFLINE: {
                userOffline();
            }
            break;

            case UNKNOWN: {
                userUnknow();
            }
            break;

            default:
                break;
        }
    }

    private void userUnknow() {
        FragmentTransEvent trans = new FragmentTransEvent();
        trans.setUserIdentity(UserIdentity.UNKNOWN);
        transListener.transferEvent(trans);
    }

    /**
     * Installs four callbacks on the service's upgrade managers: terminal upgrade prompts,
     * terminal download progress, app version prompts and app download progress; onDestroy sets
     * all four back to null.
     */
    private void registerUpgradeProcessor() {

        /********************************终端升级程序*********************************/
        Service.getInstance().getTermUpgradeManager().setUpgradeListener(new TermUpgradeListener() {
            @Override
            public void needUpgradeTerm(boolean isNecessary) {
                // A forced upgrade always prompts; an optional one prompts only when today has
                // reached the date stored by termUpgrade7daysAfterThePrompt.
                boolean isShowDialog;
                if (isNecessary) {  //如果是强制升级更新，就立刻显示Dialog更新
                    isShowDialog = true;
                } else { //否则就先判断该吓一跳是否需要弹出更新的提示框
                    isShowDialog = isShowDialogWithLimitTime(SDKSPManager.getTermUpgradeHintDate());
                }
                Logger.verbose("isShowDialog " + isShowDialog);
                Logger.verbose("forcePrompt " + isNecessary);
                if (isShowDialog) {
                    OptionDialog.OptionResult result;
                    if (isNecessary) {
                        result = OptionDialogUtil.showTermUpgradeDialogSpecial();
                    } else {
                        result = OptionDialogUtil.showTermUpgradeDialogNormal();
                    }
                    // The dialog helper returns the pressed button. Declining an optional upgrade
                    // postpones the next prompt by seven days, declining a forced one postpones
                    // nothing, and accepting opens TermUpgradeActivity.
                    switch (result.getResult()) {
                        case BUTTON_NEGATIVE:
                            if (!isNecessary) { //非强制情况下
                                termUpgrade7daysAfterThePrompt();
                            }
                            break;

                        case BUTTON_POSITIVE:
                            startActivity(new Intent(MainViewActivity.this, TermUpgradeActivity.class));
                            break;

                        default:
                            break;
                    }
                }
            }
            @Override
            public boolean findNewPackage() {
                // Returns true only when all of these hold: the stored package hint date has been
                // reached, the current activity is not ConnectTermActivity, the download name list
                // is non-empty, the user is ONLINE and the positive button is pressed.
                boolean isTermDownload = false;
                boolean isShowDialog = isShowDialogWithLimitTime(SDKSPManager.getTermPackageUpgradeHintDate());
                Logger.verbose(App.getCurActivity().getLocalClassName());
                if (App.getCurActivity() instanceof ConnectTermActivity) {
                    isShowDialog = false; // 当在连接界面的时候不弹出
                }
                if (isShowDialog) {
                    String content = Service.getInstance().getTermUpgradeManager().getNeedDownloadNames();
                    if (content != null && !content.isEmpty()) {
                        if (UserIdentity.ONLINE == Service.getInstance().getUserIdentity()) {
                            OptionDialog.OptionResult result = OptionDialogUtil
                                    .showNewTermPackageDialogNormal(content);
                            switch (result.getResult()) {
                                case BUTTON_NEGATIVE:
                                    // Declining moves the package hint date seven days ahead, so
                                    // isShowDialogWithLimitTime keeps returning false until then.
                                    termUpgradePackage7daysAfterThePrompt();
                                    break;
                                case BUTTON_POSITIVE:
                                    isTermDownload = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                return isTermDownload;
            }

            @Override
            public void upgradeTermResult(boolean b, String s) {
                // Only the message text is shown, as a toast through handler code 10000; the
                // success flag is not used here.
                sendMessage(10000,s);
            }
        });

        //终端文件下载接口
        Service.getInstance().getTermUpgradeManager().setDownloadListener(new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int sessionId) {
                // Terminal downloads use one notification per sessionId, so concurrent downloads
                // each get their own progress entry, and success or failure removes just that
                // entry.
                NotificationUtil.cancelNotification(sessionId);
            }

            @Override
            public void onLoading(int sessionId, long totalSize, long currentSize, boolean isDownload) {
                NotificationUtil.showTermNotification(sessionId, currentSize, totalSize);
            }

            @Override
            public void onFailure(int sessionId) {
                NotificationUtil.cancelNotification(sessionId);
            }
        });

        /************************************APP升级********************************************/
        Service.getInstance().getAppUpgradeManager().setAppUpgradeListener(new AppUpgradeListener() {
            @Override
            public boolean findAppNewVersion() {
                // The dialog appears only when the saved app version code differs from the version
                // stored as ignored; when they match, nothing is shown and false is returned.
                boolean isPositive = false;
                int curVersion = APPSPManager.getAppVersionCode();
                int ignoreVersion = SDKSPManager.getAppUpdateIgnore();   //忽略版本的数值
                if (curVersion != ignoreVersion) { //当不是忽略的版本时才会进入
                    OptionDialog.OptionResult result = OptionDialogUtil.showAppUpgradeDialogNormal();
                    switch (result.getResult()) {
                        case BUTTON_POSITIVE:
                            isPositive = true;
                            break;
                        default:
                            break;
                    }
                }
                return isPositive;
            }
        });

        Service.getInstance().getAppUpgradeManager().setDownloadListener(new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int sessionId) {
                // The app download uses a single notification that ignores sessionId.
                NotificationUtil.cancelAppNotification();
            }

            @Override
            public void onLoading(int sessionId, long totalSize, long currentSize, boolean isDownload) {
                NotificationUtil.showAppNotification(currentSize, totalSize);
            }

            @Override
            public void onFailure(int sessionId) {
                NotificationUtil.cancelAppNotification();
                // Failure also posts the download-failed text to the toast channel, because this
                // callback may not run on the UI thread.
                sendMessage(10000,getResources().getString(R.string.download_failed));
            }
        });
    }

    private void registerUpgradeEventProcessor() {
        Service.getInstance().registerServiceEventProcessor(UpgradeEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent event) {

                UpgradeEvent upgradeEvent = (UpgradeEvent) event;
                // The boolean is boxed into msg.obj and unboxed by MyHandler's APP_NEED_UPGRADE
                // branch.
                sendMessage(APP_NEED_UPGRADE, upgradeEvent.isAppHaveUpgrade());
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return UpgradeEvent.class;
            }
        });
    }

    private void registerMessagBoxProcessor() {

        Service.getInstance().registerServiceEventProcessor(MessageEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent event) {
                MessageEvent messageEvent = (MessageEvent) event;
                List<Message> serverMessageList = messageEvent.getMessageList();
                // Any non-empty batch, offline or not, sets the stored new-message flag and posts
                // one inform; only a batch that is not offline also raises notifications.
                if (serverMessageList.size() != 0) { // 已经收到了最新的消息
                    APPSPManager.setNewMessage(true);
                    sendMessage(REFRESH_HAVE_NEW_MESSAGE_INFORM, null);
                }
                if (!messageEvent.isOffline()) {
                    List<Message> messageList = messageEvent.getMessageList();
                    if (messageList != null && messageList.size() > 0) {

                        APPSPManager.setNewMessage(true);
                        // One notification per message: an online batch of three messages posts
                        // one REFRESH_HAVE_NEW_MESSAGE_INFORM and three
                        // REFRESH_HAVE_SHOW_NOTIFICATION messages.
                        for (Message msg : messageList) {
                            sendMessage(REFRESH_HAVE_SHOW_NOTIFICATION, msg.getDescription());
                        }
                    }
                }
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return MessageEvent.class;
            }
        }); //end Service.getInstance().registerServiceEventProcessor(MessageEvent.class
    }

    private boolean isShowDialogWithLimitTime(String limitTime) {
        Calendar curCalendar = Calendar.getInstance();
        // Both dates go through the same day-only format, so time of day drops out: a stored day
        // equal to today compares as 0 and returns true, and a later stored day returns false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentTime = sdf.format(curCalendar.getTime());
        Date limitDate = curCalendar.getTime();// 限制升级提醒的时间
        Date curDate = curCalendar.getTime();// 当前时间
        // If limitTime cannot be parsed, the ParseException skips both assignments, both Dates
        // keep the same current instant, compareTo gives 0 and the prompt is shown.
        try {
            limitDate = sdf.parse(limitTime);
            curDate = sdf.parse(currentTime);
        } catch (ParseException e) {
        }
        int result = curDate.compareTo(limitDate);
        return result >= 0 ? true : false;
    }

    public static void termUpgrade7daysAfterThePrompt() {
        Calendar currentSystemDate = Calendar.getInstance();// 获取当前系统时间
        // Calendar is lenient by default, so an overflowing day rolls into the next month: day 28
        // of a 31-day month plus 7 is 35, which becomes day 4 of the following month.
        int day = currentSystemDate.get(Calendar.DAY_OF_MONTH) + 7;// 7天天后升级可用
        currentSystemDate.set(Calendar.DAY_OF_MONTH, day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String delayHintTime = sdf.format(currentSystemDate.getTime());
        // Stored as yyyy-MM-dd text, the same format isShowDialogWithLimitTime parses back.
        SDKSPManager.setTermUpgradeHintDate(delayHintTime);
    }

    /**
     * Same seven-day postponement as termUpgrade7daysAfterThePrompt, but stored under the separate
     * package-hint date, so the two prompts are postponed independently.
     */
    public static void termUpgradePackage7daysAfterThePrompt() {
        Calendar currentSystemDate = Calendar.getInstance();// 获取当前系统时间
        int day = currentSystemDate.get(Calendar.DAY_OF_MONTH) + 7;// 7天天后升级可用
        currentSystemDate.set(Calendar.DAY_OF_MONTH, day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String delayHintTime = sdf.format(currentSystemDate.getTime());
        SDKSPManager.setTermPackageUpgradeHintDate(delayHintTime);
    }

    /**
     * Turns an identity update into a handler message, so the UI reactions run from the handler's
     * queue; states other than the four listed are ignored.
     */
    private void checkUserIdentity(UserIdentity userIdentity) {

        switch (userIdentity) {
            case ONLINE: {
                myHandler.sendEmptyMessage(USER_IDENTITY_ONLINE);
            }
            break;

            case OFFLINE: {
                myHandler.sendEmptyMessage(USER_IDENTITY_OFFLINE);
            }
            break;

            case KICKED: {
                myHandler.sendEmptyMessage(USER_IDENTITY_KICKED);
            }
            break;
            case NOUSE: {
                myHandler.sendEmptyMessage(USER_IDENTITY_NOUSE);
            }
            break;
            default:
                break;
        }
    }

    private void userOnline() {
        FragmentTransEvent trans = new FragmentTransEvent();
        trans.setUserIdentity(UserIdentity.ONLINE);
        transListener.transferEvent(trans);
        // Online transitions also call startUpgradeThread, after the fragment has been told the
        // new identity.
        startUpgradeThread();
    }

    private void userOffline() {
        FragmentTransEvent trans = new FragmentTransEvent();
        trans.setUserIdentity(UserIdentity.OFFLINE);
        transListener.transferEvent(trans);
    }

    private void userKicked() {
        // The alias is reset through JPush before the dialog is shown; the callback only writes a
        // log line.
        JPushInterface.setAlias(this, "", new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Logger.verbose("UserInfoActivity delete alias success");
            }
        });
        // The dialog cannot be cancelled, so the only way out is the confirm button, which clears
        // the session, stored user, user type and search before opening the login screen.
        AlertTool.createCannotCancelDialog(getResources().getString(R.string.warning_hint),
                getResources().getString(R.string.kicked_hint),
                getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Service.getInstance().logoutServer();
                        Service.getInstance().getUserDataManager().delCurrentUser();
                        APPSPManager.setUser_type(null);
                        APPSPManager.setUserSearch(null);

                        Intent intent = new Intent(MainViewActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }, null, null);
    }

    private void userNouse() {
        JPushInterface.setAlias(this, "", new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Logger.verbose("UserInfoActivity delete alias success");
            }
        });
        // Same flow as userKicked, except the session and user data were already cleared in
        // MyHandler, so the button only opens the login screen.
        AlertTool.createCannotCancelDialog(getResources().getString(R.string.warning_hint),
                getResources().getString(R.string.nouse_hint),
                getResources().getString(R.string.yes_i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(MainViewActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }, null, null);
    }

    /**
     * obtainMessage takes a Message from the shared pool with myHandler as its target, and
     * sendToTarget queues it there, so this is the bridge every background callback uses to reach
     * the handler.
     */
    private void sendMessage(int what, Object obj) {
        android.os.Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**********************************************************************************************
     *  生命周期
     *********************************************************************************************/
    @Override
    protected void onResume() {
        super.onResume();

        // The identity is refreshed on every resume, so the visible fragment catches changes made
        // while another activity was in front.
        refreshUserIdentity();
        // These three processors are registered on every resume, not once in init, and are
        // detached only in onDestroy.
        registerTermListChangedProcessor();
        registerTermStatusChangedProcessor();
        registerTermWarningChangedProcessor();
        // The term list refresh runs on a new thread and only when ONLINE; its result comes back
        // through the TermListChangeEvent processor registered just above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Service.getInstance().getUserIdentity() == UserIdentity.ONLINE) {
                    Service.getInstance().getTermManager().refreshList();
                }
            }
        }).start();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every processor and listener installed by this activity is detached here, so the service
        // singleton no longer calls back into a destroyed activity.
        Service.getInstance().deRegisterServiceEventProcessor(UserIdentityUpdateEvent.class);
        Service.getInstance().deRegisterServiceEventProcessor(UpgradeEvent.class);
        Service.getInstance().deRegisterServiceEventProcessor(MessageEvent.class);
        Service.getInstance().getTermUpgradeManager().setUpgradeListener(null);
        Service.getInstance().getTermUpgradeManager().setDownloadListener(null);
        Service.getInstance().getAppUpgradeManager().setAppUpgradeListener(null);
        Service.getInstance().getAppUpgradeManager().setDownloadListener(null);
        Service.getInstance().deRegisterServiceEventProcessor(TermListChangeEvent.class);
        Service.getInstance().deRegisterServiceEventProcessor(TermStateUpdateEvent.class);
        Service.getInstance().getServerClient().deRegisterMessageProcessor(TermWarningChangedReq.class);
    }

    private final static int APP_NEED_UPGRADE = 1003;
    private final static int REFRESH_HAVE_NEW_MESSAGE_INFORM = 1004;
    // 推送消息显示给用户
    private final static int REFRESH_HAVE_SHOW_NOTIFICATION = 1005;
    private final static int SHOW_INTRODUCE_CONNECT = 1006;
    private final static int SHOW_INTRODUCE_BIND = 1007;
    private final static int SHOW_INTRODUCE_TERM_CONDITION = 1008;
    private final static int JUMP_TO_LIVE = 1009;
    private long mKeyTime;

    /**
     * Created during construction of the activity, so the Handler is bound to the Looper of the
     * thread that builds the activity.
     */
    private MyHandler myHandler = new MyHandler(this);

    private FragmentTransListener transListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share SDK so that share flows started from this
        // screen receive their callbacks.
        UMShareAPI.get(MainViewActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // Only the back key's down action is intercepted and reported as handled; its up action
        // and all other keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back closes the innermost layer first: an open popup in the device list, then edit
            // mode, then the search panel, and only when none is showing does it count toward
            // exiting.
            if (mplanetFragment != null
                    && mplanetFragment.getDeviceListFragment() != null
                    && mplanetFragment.getDeviceListFragment().getAdapter() != null
                    && mplanetFragment.getDeviceListFragment().getAdapter().getPopupWindow() != null
                    && mplanetFragment.getDeviceListFragment().getAdapter().getPopupWindow().isShowing()) {
                // 当设备列表界面弹出类型切换窗口时，点击返回按钮，首先取消弹出窗口
                mplanetFragment.getDeviceListFragment().getAdapter().getPopupWindow().dismiss();
            } else if (!isFinishing()) {
                // Edit mode is left in two steps: the fragment gets EDIT_OUT so it can drop its
                // selection, and the delete bar is hidden here.
                if (deletelLayout.getVisibility() == View.VISIBLE) {  //如果是可删除、取消可删除
                    FragmentTransEvent trans = new FragmentTransEvent();
                    trans.setTransEvent(FragmentTransEvent.TransEvent.EDIT_OUT);
                    transListener.transferEvent(trans);
                    hideOperation();
                } else if (lay_mplanet_search.getVisibility() == View.VISIBLE) {
                    FragmentTransEvent trans = new FragmentTransEvent();
                    trans.setTransEvent(FragmentTransEvent.TransEvent.HIDE_SEARCH_UI);
                    transListener.transferEvent(trans);
                    hideSearch();
                } else {
                    doSecendBack();
                }
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * 再按一次退出app事件的处理
     */
    private void doSecendBack() {
        // mKeyTime starts at 0, so the first press always shows the hint; a second press within
        // 2000 ms closes every activity, for example presses 1500 ms apart exit while presses 2500
        // ms apart just show the hint again.
        long currentTime = System.currentTimeMillis();
        if (currentTime - mKeyTime > 2000) {
            mKeyTime = currentTime;
            showToast(getResources().getString(R.string.app_exit_hint));
        } else {
            AppManager.finishAllActivity();
        }
    }

    @Override
    public void transferEvent(FragmentTransEvent event) {
        // Events from fragments with no TransEvent are ignored; only these seven kinds change the
        // edit bar, the select label or the search panel.
        if (event.getTransEvent() != null) {
            switch (event.getTransEvent()) {
                case EDIT_IN:
                    setSelectAll(false);
                    showOperation();
                    break;
                case EDIT_OUT:
                    setSelectAll(false);
                    hideOperation();
                    break;
                case DESELECTALL:
                    setSelectAll(true);
                    break;
                case SELECTEDALL:
                    setSelectAll(false);
                    break;
                case SHOW_SEARCH_UI:
                    showSearch();
                    break;
                case HIDE_SEARCH_UI:
                    hideSearch();
                    break;
                case START_SEARCH:
                    hideSearch();
                    break;
            }
        }
    }

    @ViewInject(R.id.main_view_connect)
    private CenterRadioButton connect;

    /**
     * The visibility check makes repeated show calls no-ops, so the slide-in animation plays only
     * on an actual change; hideOperation, showSearch and hideSearch follow the same pattern.
     */
    private void showOperation() {
        if (deletelLayout.getVisibility() == View.GONE) {
            deletelLayout.setVisibility(View.VISIBLE);
            deletelLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom));
        }
    }

    private void hideOperation() {
        if (deletelLayout.getVisibility() == View.VISIBLE) {
            deletelLayout.setVisibility(View.GONE);
            deletelLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom));
        }
    }

    @ViewInject(R.id.lay_mplanet_search)
    private LinearLayout lay_mplanet_search;
    @ViewInject(R.id.operation_layout)
    private LinearLayout deletelLayout;

    private void showSearch() {
        if (lay_mplanet_search.getVisibility() == View.GONE) {
            lay_mplanet_search.setVisibility(View.VISIBLE);
            lay_mplanet_search.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom));
        }
    }

    private void hideSearch() {
        if (lay_mplanet_search.getVisibility() == View.VISIBLE) {
            lay_mplanet_search.setVisibility(View.GONE);
            lay_mplanet_search.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The "tab" extra selects the page; any exception here is swallowed, so a bad extra leaves
        // the current tab as it was.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("tab")) {
            try {
                changeView(intent.getExtras().getInt("tab"));
                initTransListener();
                // Only the record tab's radio button is checked here; for other tab values the
                // bottom bar is not updated by this method.
                if (DRIVE_RECORD_POSITION == intent.getExtras().getInt("tab")) {
                    driverRecord.setChecked(true);
                }
            } catch (Exception e) {
            }

        }

        // If the saved search keys were emptied elsewhere, the selection held by the search
        // listener is reset to match and the current fragment redraws without a filter.
        if (APPSPManager.getUserSearch().size() <= 0 && selectListener != null) {
            selectListener.clear();
            checked.clear();
            APPSPManager.setUserSearch(checked);

            FragmentTransEvent clean = new FragmentTransEvent();
            clean.setTransEvent(FragmentTransEvent.TransEvent.REFRESH_UI);
            transListener.transferEvent(clean);
        }

        // The identity is refreshed again because the new intent may follow a login or logout.
        refreshUserIdentity();
    }

    /************************************************************************************
     ********************************* 终端注册监听************************************
     *************************************************************************************/

    /**
     * 注册终端列表变化回调
     */
    private void registerTermListChangedProcessor() {

        // One term-list change is fanned out to every fragment that exists; the location page
        // reloads its location instead of reacting to the list itself.
        Service.getInstance().registerServiceEventProcessor(TermListChangeEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent event) {
                if (conncetFragment != null) {
                    conncetFragment.termListChanged();
                }

                if (mplanetFragment != null) {
                    mplanetFragment.termListChanged();
                }

                if (locationFragment != null) {
                    locationFragment.getLocation();
                }

                if (photoAblumFragment != null) {
                    photoAblumFragment.termListChanged();
                }
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return TermListChangeEvent.class;
            }
        });
    }

    /**
     * 注册终端状态改变事件回调
     */
    private void registerTermStatusChangedProcessor() {
        Service.getInstance().registerServiceEventProcessor(TermStateUpdateEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent event) {
                // A state update refreshes the connect page's states and redraws the mplanet list,
                // but leaves the other pages alone.
                if (conncetFragment != null) {
                    conncetFragment.refreshTermState();
                }

                if (mplanetFragment != null) {
                    mplanetFragment.termListChanged();
                }
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return TermStateUpdateEvent.class;
            }
        });

    }


    private void registerTermWarningChangedProcessor() {
        // Registered with the server client rather than the event bus, so onDestroy detaches it
        // through deRegisterMessageProcessor.
        Service.getInstance().getServerClient().registerMessageProcessor(TermWarningChangedReq.class, new MessageProcessor() {
            @Override
            public void handleMessage(MPlanetMessage msg) {
                if (msg instanceof TermWarningChangedReq) {

                    // 发送Rsp
                    TermWarningChangedRsp termWarningChangedRsp = new TermWarningChangedRsp();
                    // Each TermWarningChangedReq is answered with a response before any refresh,
                    // so the reply does not wait on the list update; the refresh then happens only
                    // when ONLINE.
                    termWarningChangedRsp.setResult((byte) 0x00);
                    Service.getInstance().getServerClient().sendResponse((TermWarningChangedReq) msg,
                            termWarningChangedRsp);

                    if (Service.getInstance().getUserIdentity() == UserIdentity.ONLINE) {
                        Service.getInstance().getTermManager().refreshList();
                    }

                }
            }
        });
    }

    public void setSearchSelectClickListener(SearchSelectClickListener listener) {
        selectListener = listener;
    }

    /**
     * Lets a search fragment expose its selected keys to the confirm button; getKey may return
     * null or an empty list, and tv_sure treats both as "no keys".
     */
    public interface SearchSelectClickListener {
        void clear();

        List<String> getKey();
    }


    private void checkPermission() {

        // Only permissions not yet granted are gathered, and all of them are asked for in one
        // request with code 0; below API 23 nothing is requested.
        List<String> permissionLists = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionLists.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionLists.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    permissionLists.add(Manifest.permission.READ_PHONE_STATE);
                }
            }
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                    permissionLists.add(Manifest.permission.ACCESS_WIFI_STATE);
                }
            }
            if (!permissionLists.isEmpty()) {
                // The request outcome is not handled in this activity.
                ActivityCompat.requestPermissions(this, permissionLists.toArray(new String[permissionLists.size()]), 0);
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void notificationEnabled() {
        // When notifications are disabled, the settings screen is opened from every init() of this
        // activity; enabled notifications skip it entirely.
        boolean notificationEnable = NotificationUtil.isNotificationEnabled(this);
        if (!notificationEnable) {
            Intent localIntent = new Intent();

            //直接跳转到应用通知设置的代码
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                localIntent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(localIntent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    localIntent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    localIntent.putExtra("app_package", getPackageName());
                    localIntent.putExtra("app_uid", getApplicationInfo().uid);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.setData(Uri.parse("package:" + getPackageName()));
                }
                else {
                    //4.4以下没有从app跳转到应用通知设置页面的Action，可考虑跳转到应用详情页面,
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 9) {
                        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        localIntent.setAction(Intent.ACTION_VIEW);
                        localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                        localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                    }
                }
                // One startActivity covers every pre-Oreo branch, including whichever intent the
                // nested version checks have built.
                startActivity(localIntent);
            }
        }
    }
}
