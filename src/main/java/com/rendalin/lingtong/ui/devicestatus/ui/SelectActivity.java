/*
 * Lets the user pick a device type from a list passed in the intent and returns the choice with
 * RESULT_OK. Which extra is present decides the mode. With "listTemp" the caller also passes the
 * current "type" and "type1", and picking a main type asks the service for its sub-types. With
 * "listtype2" or "listtype3" a pick returns "type" and "id" at once. Sub-types arrive in the
 * service callback, are stored in listType and passed to the handler, which builds an overlay list
 * inside rl; picking a sub-type returns "type" and "type1", and a failed lookup shows an error
 * toast instead.
 */
package com.rendalin.lingtong.ui.devicestatus.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetMachineTypeData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.activity.TitleViewActivity;
import com.rendalin.lingtong.ui.devicestatus.adapter.SelectAdapter;
import com.rendalin.lingtong.ui.devicestatus.adapter.SelectTypeAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 类描述：添加设备，选择设备
 */
@ContentView(R.layout.activity_select_device_type)
public class SelectActivity extends TitleViewActivity{

    private SelectAdapter adapter;
    @ViewInject(R.id.list_tpye1)
    private ListView list_tpye1;
    @ViewInject(R.id.list_tpye2)
    private ListView list_tpye2;
    @ViewInject(R.id.rl)
    private FrameLayout rl;
    @ViewInject(R.id.rll)
    private RelativeLayout rll;
    private SelectTypeAdapter selectType;
    private View popMenu;
    private View headView;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    private String type = "";//设备大类型
    private String type1 = "";//设备小类型
    private String devce_id = "";//设备id
    private int pos = -1;
    /**
     * listTemp holds the main types from the intent; listType holds the sub-types from the latest
     * service reply and is what the overlay list and its click indexing read.
     */
    private List<GetMachineTypeData> listType,listTemp;
    /**
     * Created along with the activity, so it handles messages on the thread that built it; the
     * service callback posts through it instead of touching views itself.
     */
    private MyHandler myHandler = new MyHandler(this);
    private static final int SUCCESS = 0;

    @Override
    public void init() {
        // initData must run before initView, since initView installs the adapter that initData
        // creates and reads the preselected type.
        initTileBar();
        initData();
        initView();
    }

    /**初始化标题栏**/
    private void initTileBar(){
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources()
                .getString(
                        R.string.select_device_type
                ));
    }

    /**初始化控件**/
    private void initView(){
        list_tpye1.setAdapter(adapter);
        // Only the "listTemp" mode reads type from the intent, so a preselection is shown only in
        // that mode.
        if(!TextUtils.isEmpty(type)){
            adapter.setDefSelect(type);
        }
        list_tpye1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The main list has no header, so position indexes listTemp directly.
                type = listTemp.get(position).getType();
                devce_id = listTemp.get(position).getId();
                adapter.setDefSelect(type);
                // Any overlay from an earlier pick is hidden and emptied before the new sub-type
                // lookup or the return.
                rl.setVisibility(View.GONE);
                rl.removeAllViews();
                if(getIntent().getExtras().containsKey("listTemp")){
                    getMachineType(type);
                }else{
                    Intent intent = getIntent();
                    intent.putExtra("type",type);
                    intent.putExtra("id",devce_id);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
    }

    @OnClick(R.id.rll)
    public void onClick(View view){
        switch (view.getId()){
            case R.id.rll:
                // Tapping the rll area closes an open overlay without returning anything.
                if (rl.getVisibility() == View.VISIBLE) {
                    rl.setVisibility(View.GONE);
                }
                break;
        }
    }

    //初始化数据
    private void initData(){
        if(getIntent().getExtras().containsKey("listTemp")){
            listTemp = (List<GetMachineTypeData>) getIntent().getSerializableExtra("listTemp");
            type = getIntent().getStringExtra("type");
            type1 = getIntent().getStringExtra("type1");
        }else if(getIntent().getExtras().containsKey("listtype2")){

            listTemp = (List<GetMachineTypeData>) getIntent().getSerializableExtra("listtype2");
        }else if(getIntent().getExtras().containsKey("listtype3")){
            listTemp = (List<GetMachineTypeData>) getIntent().getSerializableExtra("listtype3");

        }
        adapter = new SelectAdapter(this,listTemp);
    }

    //添加弹框菜单
    //listview的第一行为头部布局
    private void addView(){
        rl.setVisibility(View.GONE);
        rl.removeAllViews();
        // The overlay and its header are inflated once and reused, because each addHeaderView call
        // adds another header row; later lookups only refresh the adapter, title and selection.
        if(popMenu == null){
            popMenu = LayoutInflater.from(this).inflate(R.layout.item_select_device_type,null);
            list_tpye2 = (ListView) popMenu.findViewById(R.id.list_tpye2);
            headView = LayoutInflater.from(this).inflate(R.layout.item_device_head_type,null);
            tv_title = (TextView) headView.findViewById(R.id.tv_title);
            list_tpye2.addHeaderView(headView);
        }
        selectType = new SelectTypeAdapter(this,listType);
        // The header shows the chosen main type, and the previously chosen sub-type stays
        // highlighted.
        tv_title.setText(type);
        selectType.setDefSelect(type1);
        list_tpye2.setAdapter(selectType);
        rl.addView(popMenu);
        rl.setVisibility(View.VISIBLE);
        list_tpye2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row, so it is ignored and later rows shift down by one:
                // position 2 maps to listType.get(1).
                if(position != 0) {
                    Log.d("HTTP", "" + position);
                    type1 = listType.get(position -1 ).getType();
                    Intent intent = getIntent();
                    intent.putExtra("type",type);
                    intent.putExtra("type1",type1);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
    }

    //http获取设备类型
    private void getMachineType(String type){
        Service.getInstance().getMachineType(type, "", "", new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult serviceResult) {

                if (serviceResult != null && serviceResult instanceof GeneralRailHttpResult) {
                    GeneralRailHttpResult tempResult = (GeneralRailHttpResult) serviceResult;
                    if(tempResult.getRESULT_OK() == tempResult.getResultCode()){
                        // An OK reply with a null or empty list posts nothing, so no overlay
                        // appears and the screen stays as it is.
                        if(tempResult.getGeneralHttpDatasList() != null && tempResult.getGeneralHttpDatasList().size() != 0){
                            listType = (List<GetMachineTypeData>) tempResult.getGeneralHttpDatasList();
                            myHandler.sendEmptyMessage(SUCCESS);
                        }
                    }else{
                        // Message code 10000 carries the error text, which the handler shows as a
                        // toast.
                        sendMessage(10000,getResources().getString(R.string.device_error_type));
                    }

                }
            }
        });
    }

    /**
     * Takes a pooled message bound to this handler and queues it with the given code and payload.
     */
    private void sendMessage(int what,Object object){
        Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.obj = object;
        msg.sendToTarget();
    }

    private class MyHandler extends Handler{

        /**
         * Messages are acted on only while this reference still resolves; once it is cleared they
         * are dropped.
         */
        private final WeakReference<SelectActivity> activityReference;

        public MyHandler(SelectActivity activity) {
            activityReference = new WeakReference<SelectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectActivity curActivity = activityReference.get();

            if (null != curActivity) {

                switch (msg.what) {
                    case SUCCESS:
                        addView();
                        break;
                    case 10000:
                        showToast(msg.obj);
                        break;
                }

            }
        }
    }
}
