/*
 * Lists the share history of the selected device and hands the tapped entry's account back to the
 * calling activity. initView takes car_id from the selected terminal, then starts the query. The
 * query's callback creates or refreshes the adapter inside runOnUiThread, because the result may
 * arrive off the UI thread. A tap sets result code 1 with an optional "userId" extra and finishes
 * the activity.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.result.QueryDevicesShareHistoryListResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.adapter.HistorySharedListViewAdapter;

@ContentView(R.layout.activity_device_share_history)
public class DeviceShareHistoryActivity extends TitleViewActivity {

    private static final String TAG = "DeviceShareHistory";

    @ViewInject(R.id.listview)
    private ListView listView;

    private HistorySharedListViewAdapter adapter;

    /**
     * Stays "" when no terminal is selected, and the query is still sent with that value.
     */
    private String car_id = "";

    @Override
    public void init() {
        initTitle();
        initView();
    }

    private void initTitle() {
        initTitleView();
        setCenterViewContent(getResources().getString(R.string.device_share_history));
        initLeftBackView(null);
    }

    private void initView() {
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            car_id = Service.getInstance().getTermManager().getSelectedTerminal().getCar_id();
        }
        initDevicesShareList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps before the first result has created the adapter do nothing.
                if (adapter != null) {
                    Intent intent = new Intent();
                    // The "userId" extra is added only when the item and its account are non-null.
                    // Result code 1 is set either way, so the caller must check for the extra.
                    if (adapter.getItem(position) != null && adapter.getItem(position)
                            .getUserAccount() != null) {
                        intent.putExtra("userId", adapter.getItem(position)
                                .getUserAccount());
                    }
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    private void initDevicesShareList() {
        Service.getInstance().queryDevicesShareHistoryList(car_id, new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult serviceResult) {
                // Results of any other type are ignored silently. Only a matching result without
                // items is logged.
                if (serviceResult instanceof QueryDevicesShareHistoryListResult) {
                    final QueryDevicesShareHistoryListResult result = (QueryDevicesShareHistoryListResult) serviceResult;
                    if (result != null && result.getDeviceShareHistoryData() != null && result.getDeviceShareHistoryData()
                            .getItems() != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first result creates the adapter. Later results swap in the
                                // new list and redraw it.
                                if (adapter == null) {
                                    adapter = new HistorySharedListViewAdapter(DeviceShareHistoryActivity.this,
                                            result.getDeviceShareHistoryData().getItems());
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.setDataList(result.getDeviceShareHistoryData().getItems());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });

                    } else {
                        Log.d(TAG, "queryDevicesShareList result == null or empty");
                    }

                }
            }
        });
    }
}
