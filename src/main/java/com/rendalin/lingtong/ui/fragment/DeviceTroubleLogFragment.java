/*
 * Shows a fault-code log for one car in a pull-to-refresh list. init binds an adapter to dataList,
 * wires the refresh and load-more listeners and starts one fetch. Each fetch asks the Service
 * singleton for the log by car_id and, on a successful non-empty result, stores the strings in
 * dataListTemp. The callback then posts REFRESH_COMPLETE to ViewHandler, which copies dataListTemp
 * into dataList, stops both loading indicators and redraws. onResume can set car_id from the
 * activity's intent extras before the next fetch.
 */
package com.rendalin.lingtong.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.adapter.DeviceTroubleLogAdapter;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.view.LoadMoreListView;
import com.rendalin.lingtong.ui.view.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.List;

public class DeviceTroubleLogFragment extends BaseFragment implements FragmentTransListener {

    private final String TAG = "DeviceTroubleLogFragment";

    @ViewInject(R.id.refresh_and_load_more)
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    @ViewInject(R.id.load_more_list)
    private LoadMoreListView mLoadMoreListView;

    private DeviceTroubleLogAdapter adapter;
    private ViewHandler viewHandler;
    private byte page = 0;

    private boolean isloading = false;

    /**
     * dataList is the list object the adapter was built with, so it is changed in place and never
     * reassigned; dataListTemp holds the latest good response until the handler copies it over.
     */
    private List<String> dataList = new ArrayList<>();
    private List<String> dataListTemp = new ArrayList<>();

    private String car_id;

    /**
     * Only this message code is handled by ViewHandler; any other code is ignored.
     */
    private final int REFRESH_COMPLETE = 1001;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_device_trouble_log, container, false);
    }

    @Override
    public void init(View v) {
        viewHandler = new ViewHandler();
        initListView();
        loadData((byte) 0);
    }

    private void initListView() {

        // A repeat call keeps the adapter already bound to dataList and only asks it to redraw.
        if (adapter == null) {
            adapter = new DeviceTroubleLogAdapter(getActivity(), dataList);
            mLoadMoreListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);

        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData((byte) 0);
            }
        });

        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData((byte) (page + 1));
            }
        });
    }

    /**
     * 加载
     */
    private void loadData(final byte temppage) {
        // With no selected terminal nothing is requested and no REFRESH_COMPLETE is posted, so a
        // spinner started by a pull is not stopped by this path.
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            // A car_id already set, for example from the intent in onResume, is kept; the selected
            // terminal's car is used only when car_id is null or empty.
            if(TextUtils.isEmpty(car_id)){
                car_id = Service.getInstance().getTermManager().getSelectedTerminal().getCar_id();
            }
            Service.getInstance().getFaultCodeLog(car_id, new ServiceResultProcessor() {
                @Override
                public void process(ServiceResult serviceResult) {
                    if (serviceResult != null && serviceResult instanceof GeneralRailHttpResult) {
                        GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
                        // On an error code or an empty or null list, dataListTemp keeps the
                        // previous result, so the list shows the last good data again.
                        if (result.getRESULT_OK() == result.getResultCode()) {
                            if (result.getGeneralStringList() != null && result.getGeneralStringList().size() != 0) {//得到list之后的处理
                                dataListTemp = result.getGeneralStringList();
                            }
                        }
                    }
                    // Posted whether or not the request succeeded, so the loading indicators are
                    // reset whenever a response is processed.
                    if (viewHandler != null)
                        viewHandler.sendEmptyMessage(REFRESH_COMPLETE);
                }
            });
        }
    }

    private void setComplete() {
        mRefreshAndLoadMoreView.setRefreshing(false);
        mLoadMoreListView.onLoadComplete();
        isloading = false;
    }

    private void refreshList() {
        // Each response turns load-more off, so the list is refilled only by pull-to-refresh.
        mLoadMoreListView.setHaveMoreData(false);
        setComplete();
        if (dataList != null && dataListTemp != null) {
            // Clearing and refilling keeps the same list object the adapter holds, so
            // notifyDataSetChanged sees the new rows.
            dataList.clear();
            dataList.addAll(dataListTemp);

        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            if(getActivity().getIntent().getExtras().containsKey("car_id")) {
                car_id = getActivity().getIntent().getExtras().getString("car_id");
            }
        }
    }

    @Override
    public void transferEvent(FragmentTransEvent e) {

    }

    class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    // Skips touching views once the fragment has no activity, since a late
                    // response can arrive after detach.
                    if (getActivity() != null) {
                        refreshList();
                    }
                    break;
            }
        }
    }
}
