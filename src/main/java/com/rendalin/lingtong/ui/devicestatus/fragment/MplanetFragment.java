package com.rendalin.lingtong.ui.devicestatus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.torneto.service.service.Service;
import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.authority.ExecutableAuthority;
import com.torneto.service.service.user.UserIdentity;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.CaptureActivity;
import com.rendalin.lingtong.ui.activity.MessageCategoryActivity;
import com.rendalin.lingtong.ui.devicestatus.adapter.ScreenAdapter;
import com.rendalin.lingtong.ui.devicestatus.entity.Data;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.start.LoginActivity;
import com.rendalin.lingtong.ui.view.NewHintImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The device tab of MainViewActivity. It holds the device list and the device distribution map as
 * child fragments and switches between them, and owns the keyword search box, the filter panel
 * (the activity's lay_mplanet_search, filled here through ScreenAdapter), the message box entry
 * with its new-message hint and the "+" button that scans a terminal's QR code to bind it.
 */
public class MplanetFragment extends BaseFragment implements FragmentTransListener {

    private final int REFRESH_TERM_LIST = 1001;

    @ViewInject(R.id.mplanet_message)
    private NewHintImageView messageHint;
    @ViewInject(R.id.mplanet_model_group)
    private RadioGroup modelGroup;
    @ViewInject(R.id.mplanet_search_bar)
    private LinearLayout searchBar;
    @ViewInject(R.id.mplanet_search_content)
    private EditText searchContent;

    private DeviceListFragment deviceListFragment = new DeviceListFragment();
    private DeviceDistributeFragment deviceDistributeFragment = new DeviceDistributeFragment();
    private FragmentTransListener parentTransListener;
    private JumpToLiveOnClickListener jumpToLiveOnClickListener;
    private ViewHandler viewHandler;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_mplanet, container, false);
    }

    @Override
    public void init(View view) {
        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }
        deviceListFragment.setJumpToLiveOnClickListener(new DeviceListFragment.JumpToLiveOnClickListener() {
            @Override
            public void onClickListener() {
                if (jumpToLiveOnClickListener != null) {
                    jumpToLiveOnClickListener.onClickListener();
                }
            }
        });
        // Both children are added once and then only shown or hidden; the list is shown first.
        if (!deviceListFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.mplanet_content, deviceDistributeFragment)
                    .add(R.id.mplanet_content, deviceListFragment)
                    .hide(deviceDistributeFragment).commit();
        }
        modelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showDistribute(checkedId == R.id.mplanet_model_distribute);
            }
        });
        searchContent.setText(APPSPManager.getUser_KeySearch());
        // Every change of the keyword is stored and filters the list at once.
        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                APPSPManager.setUser_KeySearch(s.toString());
                deviceListFragment.filtrateDevices(s.toString());
            }
        });
        initScreen();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must implement FragmentTransListener: the filter button asks it to show the
        // filter panel.
        parentTransListener = (FragmentTransListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMessageHint();
    }

    /**
     * (Re)builds the filter panel from the stored selection. ScreenAdapter registers itself as the
     * activity's search listener, so "sure" and "clean" there read this panel.
     */
    private void initScreen() {
        ListView screenList = (ListView) getActivity().findViewById(R.id.lv_mplanet_search);
        if (screenList != null) {
            screenList.setAdapter(new ScreenAdapter(getActivity(), getScreenData()));
        }
    }

    /**
     * The filter groups DeviceListFragment knows: machine type, working state, rail.
     */
    private List<Data> getScreenData() {
        List<Data> dataList = new ArrayList<>();
        dataList.add(new Data(getString(R.string.rail_device_mechanical_type), getStrings(R.string.yaluji, R.string.wajueji,
                R.string.tuituji, R.string.jiaobanyunshuche, R.string.xuanwazuan, R.string.bengche, R.string.zhuangzaiji,
                R.string.qizhongji, R.string.liqingtanpuji, R.string.feigongluzixieche, R.string.chuanbo)));
        dataList.add(new Data(getString(R.string.screen_work_state), getStrings(R.string.working, R.string.cutoff)));
        dataList.add(new Data(getString(R.string.screen_rail), getStrings(R.string.exist_rail, R.string.noexist_rail)));
        return dataList;
    }

    private List<String> getStrings(int... ids) {
        List<String> list = new ArrayList<>();
        for (int id : ids) {
            list.add(getString(id));
        }
        return list;
    }

    private void showDistribute(boolean distribute) {
        if (distribute) {
            getChildFragmentManager().beginTransaction().hide(deviceListFragment).show(deviceDistributeFragment).commit();
            deviceDistributeFragment.getLocation();
        } else {
            getChildFragmentManager().beginTransaction().hide(deviceDistributeFragment).show(deviceListFragment).commit();
        }
        // Search and filter act on the list only.
        searchBar.setVisibility(distribute ? View.GONE : View.VISIBLE);
    }

    private void refreshMessageHint() {
        if (messageHint != null) {
            messageHint.setNewHintVisible(APPSPManager.getNewMessage());
        }
    }

    @OnClick({R.id.mplanet_message, R.id.mplanet_scan, R.id.mplanet_screen})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.mplanet_message:
                if (Service.getInstance().getUserIdentity() == UserIdentity.UNKNOWN) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    APPSPManager.setNewMessage(false);
                    messageHint.setNewHintVisible(false);
                    startActivity(new Intent(getActivity(), MessageCategoryActivity.class));
                }
                break;
            case R.id.mplanet_scan:
                // Same gate as the scan button of BoundByScanActivity.
                ExecutableAuthority authority = AuthorityManager.getInstance().canShowUserManage();
                if (null != authority && authority.isExecutable()) {
                    startActivity(new Intent(getActivity(), CaptureActivity.class).putExtra("from", "MplanetFragment"));
                } else if (null != authority) {
                    showToast(authority.getErrorMessage());
                }
                break;
            case R.id.mplanet_screen:
                FragmentTransEvent event = new FragmentTransEvent();
                event.setTransEvent(FragmentTransEvent.TransEvent.SHOW_SEARCH_UI);
                parentTransListener.transferEvent(event);
                break;
            default:
                break;
        }
    }

    public DeviceListFragment getDeviceListFragment() {
        return deviceListFragment;
    }

    /**
     * May be called from any thread: the list posts to its own handler, and the map is redrawn
     * through this fragment's handler, which exists once init has run.
     */
    public void termListChanged() {
        deviceListFragment.termListChanged();
        if (viewHandler != null) {
            viewHandler.sendEmptyMessage(REFRESH_TERM_LIST);
        }
    }

    @Override
    public void transferEvent(FragmentTransEvent event) {
        if (event.getUserIdentity() == UserIdentity.ONLINE) {
            termListChanged();
        } else if (event.getUserIdentity() == UserIdentity.UNKNOWN) {
            // Logged out: no devices to show.
            deviceListFragment.cleanList();
        }
        if (event.getTransEvent() != null) {
            switch (event.getTransEvent()) {
                case REFRESH_UI:
                    refreshMessageHint();
                    // The keyword filter applies the stored categories too.
                    deviceListFragment.filtrateDevices(APPSPManager.getUser_KeySearch());
                    break;
                case HAS_NEW_MESSAGE:
                    refreshMessageHint();
                    break;
                case START_SEARCH:
                    deviceListFragment.filtrateDevices(APPSPManager.getUserSearch());
                    break;
                case HIDE_SEARCH_UI:
                    // The panel was left without "sure": drop the unconfirmed picks.
                    initScreen();
                    break;
                default:
                    break;
            }
        }
    }

    public void setJumpToLiveOnClickListener(JumpToLiveOnClickListener jumpToLiveOnClickListener) {
        this.jumpToLiveOnClickListener = jumpToLiveOnClickListener;
    }

    public interface JumpToLiveOnClickListener {
        void onClickListener();
    }

    class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_TERM_LIST:
                    deviceDistributeFragment.getLocation();
                    break;
                default:
                    break;
            }
        }
    }
}
