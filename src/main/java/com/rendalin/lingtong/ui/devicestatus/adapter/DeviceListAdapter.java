/*
 * Binds a list of TermInfo devices to list rows and runs the actions each row offers. getView
 * recycles rows through ViewHolder, fills in type, status, warning icons, location, work time and
 * fuel, and shows either the bind area (no sn) or the details area. Most row actions first store
 * the row's TermInfo as the selected terminal in Service's TermManager. Live and bind taps then go
 * to the registered LiveButtonOnClickListener. The more button opens one shared PopupWindow whose
 * PopListener reads the position field that showPop set last. Delete and unbind ask for
 * confirmation, call Service.unBind and report the outcome by posting codes 1043 to 1046 to the
 * handler given to the constructor.
 */
package com.rendalin.lingtong.ui.devicestatus.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.result.ShareDeviceHttpResult;
import com.torneto.service.service.result.UnBindTermHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.activity.DeviceHistoryLocationActivity2;
import com.rendalin.lingtong.ui.activity.DevicesShareActivity;
import com.rendalin.lingtong.ui.activity.ModifyMachineSerialActivity;
import com.rendalin.lingtong.ui.activity.ModifyMachineTypeActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.CalculateWorkTimeAndOilConsumption;
import com.rendalin.lingtong.ui.util.DimenUtils;

import java.util.List;

/**
 * 已绑定设备list适配器
 */
public class DeviceListAdapter extends BaseAdapter {
    private final String TAG = "DeviceListAdapter";

    /**
     * Labels for work states, indexed directly by TermInfo.getWorkState(); the array stays empty
     * until initWorkStatus runs in the constructor, so getView can only index it after
     * construction.
     */
    private String[] workStatus={};

    /**
     * Message codes that ViewHandler turns into toasts; they are separate from the 1043 to 1046
     * codes that showToast posts to the host's handler.
     */
    private final int UNBIND_TERMINAL_SUCCESS=1001;
    private final int UNBIND_TERMINAL_FAILED_NOT_SAME_GROUP=1002;
    private final int UNBIND_TERMINAL_FAILED=1003;
    private final int UNBIND_TERMINAL_ERROR=1004;
    /**
     * popView
     */
        private View popView;
        /**
     *  pop中控件
     */
        PopHolder popHolder;
        /**
     * PopListener
     */
        private PopListener popListener;
        /**
         * Row index of the popup that was opened last; PopListener reads it for every menu action,
         * so each action applies to the row whose more button was tapped most recently.
         */
        private int position;
        /**
     * 更多按钮弹出框
     */

        private PopupWindow popupWindow;

    /**
     * context
     */
    private BaseActivity context;
    /**
     * 已绑定设备list集合
     */
    private List<TermInfo> dataList;
    /**
     * handler对象
     */
    private Handler myHandler;

    /**
     * @param context context
     * @param dataList 已绑定设备list集合
     * @param myHandler handler
     */
    public DeviceListAdapter(BaseActivity context, List<TermInfo> dataList, Handler myHandler){
        super();
        // The list is kept as given, not copied, so rows reflect whatever the caller later puts in
        // that same list object.
        this.context=context;
        this.dataList=dataList;
        this.myHandler=myHandler;
        // Needs context resources, so it runs only after context is assigned.
        initWorkStatus();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows rather than an exception.
        return (dataList == null ? 0 : dataList.size());
    }

    @Override
    public Object getItem(int position) {
        // Returns the TermInfo at that index.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    /**
     * 中文切换初始化work状态
     */
    private void initWorkStatus(){
        // The TypedArray is copied into plain strings and then recycled, so no TypedArray outlives
        // this method.
        TypedArray titleArray=context.getResources().obtainTypedArray(R.array.work_status);
        int titleSize=titleArray.length();
        workStatus=new String[titleSize];
        for (int i=0;i<titleSize;i++){
            workStatus[i]=titleArray.getString(i);
        }
        titleArray.recycle();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Created lazily on the first bind; a Handler built with no arguments attaches to the
        // calling thread's Looper, which for getView is the UI thread.
        if(viewHandler==null){
            viewHandler=new ViewHandler();
        }

        ViewHolder holder;
        View view=convertView;
        if(view==null){
            // Inflated without a parent, so the list supplies the row's layout params.
            view=LayoutInflater.from(context).inflate(R.layout.item_device_list_adapter,null);
            holder=new ViewHolder();
            holder.deviceSnTextview= (TextView) view.findViewById(R.id.device_sn_textview);
            holder.deviceStatusTextview= (TextView) view.findViewById(R.id.device_status_textview);
            holder.moreImageview= (ImageView) view.findViewById(R.id.more_imageview);
            holder.headIconImageview= (ImageView) view.findViewById(R.id.head_icon_imageview);
            holder.warning01Imageview= (ImageView) view.findViewById(R.id.warning01_imageview);
            holder.warning02Imageview= (ImageView) view.findViewById(R.id.warning02_imageview);
            holder.warning03Imageview= (ImageView) view.findViewById(R.id.warning03_imageview);
            holder.deviceSerialTextview= (TextView) view.findViewById(R.id.device_serial_textview);
            holder.deviceConfigurationTextview= (TextView) view.findViewById(R.id.device_configuration_textview);
            holder.deviceLocationTextview= (TextView) view.findViewById(R.id.device_location_textview);
            holder.todayWorkTimeTextview= (TextView) view.findViewById(R.id.today_work_time_textview);
            holder.todayOilConsumptionTextview= (TextView) view.findViewById(R.id.today_oil_consumption_textview);
            holder.liveImage= (TextView) view.findViewById(R.id.img_live);
            holder.tv_locus= (TextView) view.findViewById(R.id.tv_locus);
            holder.rl_bind= (RelativeLayout) view.findViewById(R.id.rl_bind);
            holder.framelayout_right= (RelativeLayout) view.findViewById(R.id.framelayout_right);
            holder.view_line=  view.findViewById(R.id.view_line);
            holder.tv_bind= (TextView) view.findViewById(R.id.tv_bind);
            holder.layout_right= (LinearLayout) view.findViewById(R.id.layout_right);
            holder.device_into_groups= (LinearLayout) view.findViewById(R.id.device_into_groups);
            holder.device_status_= (TextView) view.findViewById(R.id.device_status_);
            // The holder rides on the view so that recycled rows skip every findViewById call.
            view.setTag(holder);
        }
        else{
            // A recycled row keeps the icons, colours and visibilities of its previous device
            // until the code below overwrites them.
            holder=(ViewHolder)view.getTag();
        }
        //typeTextview
        if(dataList.get(position)!=null){

            // The type label joins mc_type2, mc_type3 and mc_module; Java concatenation renders
            // any null part as the text null.
            CalculateWorkTimeAndOilConsumption.getInstance().setTextViewContent(holder.deviceSnTextview, dataList.get(position).getMc_type2() + dataList.get(position).getMc_type3() + dataList.get(position).getMc_module());
            // Rows are recycled, so all three icons are reset to their layout images (no-warning
            // oil and water, offline rail) before the warning bits below can override them.
            holder.warning01Imageview.setImageResource(R.drawable.rail_nowarning_oil);
            // Rows are recycled, so these resets stop one device's warning icons from showing on
            // another device's row.
            holder.warning02Imageview.setImageResource(R.drawable.rail_nowarning_water);
            holder.warning03Imageview.setImageResource(R.drawable.rail_offline_rail);
            // With no sn the device is treated as unbound: the state shows the unknown text and
            // the work status is cleared.
            if(TextUtils.isEmpty(dataList.get(position).getSn())){
                holder.device_status_.setText(context.getResources().getString(R.string.unknow));
                holder.deviceStatusTextview.setText("");

            }else{
                // A workState at or past the end of workStatus falls back to term_unknown; for
                // example, with a four-entry array, state 4 shows term_unknown and state 2 shows
                // workStatus[2].
                holder.device_status_.setText(dataList.get(position).getMachine_state());
                CalculateWorkTimeAndOilConsumption.getInstance().setTextViewContent(holder.deviceStatusTextview,
                        dataList.get(position).getWorkState()>=workStatus.length?context.getResources().getString(R.string.term_unknown):workStatus[dataList.get(position).getWorkState()]);
            }
            // The colour depends only on workState, whether or not an sn exists: 3 is yellow, 1 or
            // 4 is blue, and any other value is grey.
            if (3 == dataList.get(position).getWorkState()) {
                holder.deviceStatusTextview.setTextColor(context.getResources().getColor(R.color.yellow_view));
            } else if(4 == dataList.get(position).getWorkState()||1 == dataList.get(position).getWorkState()){
                holder.deviceStatusTextview.setTextColor(context.getResources().getColor(R.color.rail_blue));
            }else{
                holder.deviceStatusTextview.setTextColor(context.getResources().getColor(R.color.grey_text));
            }


            // warning is a bit set: 0x01 is the fence (rail) alarm, 0x02 oil and 0x04 water. For
            // example, "6" gives 0b110, so the oil and water alarms are on and the fence alarm is
            // off.
            int warning = CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(dataList.get(position).getWarning());
            // The offline fence icon is used when the device is in state 0, warning_sw is "2", or
            // rail_id is null, empty or "{}".
            if(0 == dataList.get(position).getWorkState() || "2".equals(dataList.get(position).getWarning_sw()) ||dataList.get(position).getRail_id()==null||dataList.get(position).getRail_id().isEmpty()||"{}".equals(dataList.get(position).getRail_id())){
                //离线或无围栏时显示离线图标
                holder.warning03Imageview.setImageResource(R.drawable.rail_offline_rail);
            } else if ((2 == dataList.get(position).getWorkState()||3 == dataList.get(position).getWorkState()||1 == dataList.get(position).getWorkState())&&("1".equals(dataList.get(position).getWarning_sw()))){

                // This fence test runs only for states 1, 2 or 3 with warning_sw "1"; in any other
                // case (state 4, for example) the icon keeps the offline image set by the reset
                // above.
                if ((warning & 0x01) > 0){
                    holder.warning03Imageview.setImageResource(R.drawable.rail_warning_rail);
                }else {
                    holder.warning03Imageview.setImageResource(R.drawable.rail_nowarning_rail);
                }
            }
            // The oil and water bits are applied whatever the online state and switch are.
            if((warning & 0x02)>0){
                holder.warning01Imageview.setImageResource(R.drawable.rail_warning_oil);
            }
            if((warning & 0x04)>0){
                holder.warning02Imageview.setImageResource(R.drawable.rail_warning_water);
            }


            // The head icon is chosen from mc_type1; see setIcon for the cases that leave the
            // image unchanged.
            setIcon(dataList.get(position).getMc_type1(), holder.headIconImageview);

            CalculateWorkTimeAndOilConsumption.getInstance().setTextViewContent(holder.deviceSerialTextview, "",dataList.get(position).getSerial());
            // A latitude of -1 or 0 is treated as having no position fix, and the signal_zero text
            // is shown instead of coordinates.
            if (-1 != dataList.get(position).getLatitude() && 0 != dataList.get(position).getLatitude()) {
                CalculateWorkTimeAndOilConsumption.getInstance().setLocationTextViewContent(holder.deviceLocationTextview, "",dataList.get(position).getLatitude(), dataList.get(position).getLongitude());

            } else {
                holder.deviceLocationTextview.setText(context.getResources().getString(R.string.signal_zero));

            }
            // Work time is passed to the helper as minutes of work hours for formatting.
            CalculateWorkTimeAndOilConsumption.getInstance().setTimeByMinuteTextViewContent(context,holder.todayWorkTimeTextview, "",dataList.get(position).getWork_hour());

            CalculateWorkTimeAndOilConsumption.getInstance().setOilTextViewContent(holder.todayOilConsumptionTextview, "",dataList.get(position).getFuel());
            // Listeners are set again on every bind so that the captured final position matches
            // the device now shown in this recycled row.
            holder.moreImageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPop(v,position);
                }
            });

            holder.liveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToLive(position);

                }
            });
            holder.tv_bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the owner may bind; anyone else gets the error_modify6 alert and the
                    // selected terminal is left unchanged.
                    if(dataList.get(position).isOwner()){
                        bindDevice(position);
                    }else {
                        AlertTool.blueTitle(context.getResources().getString(R.string.error_modify6));
                    }

                }
            });
           //轨迹回放跳转
            holder.tv_locus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored before the history screen starts, and car_id is also
                    // passed as an extra.
                    Service.getInstance().getTermManager().setSelectedTerminal(dataList.get(position));
                    context.startActivity(new Intent(context, DeviceHistoryLocationActivity2.class).putExtra("car_id",dataList.get(position).getCar_id()));
                }
            });

            // The live button appears only for devices that report video.
            if(dataList.get(position).hasVideo()){
                holder.liveImage.setVisibility(View.VISIBLE);
            }else{
                holder.liveImage.setVisibility(View.GONE);
            }
            // The user type is compared exactly as written, including the trailing space in
            // "business_Members ", here and in the other checks below.
            if(TextUtils.isEmpty(dataList.get(position).getSn())){//子司账号不能绑定设备
                if ("business_Members ".equals(APPSPManager.getUser_type())){
                    holder.tv_bind.setVisibility(View.GONE);
                }else {
                    holder.tv_bind.setVisibility(View.VISIBLE);
                }

                // Unbound rows show the bind area and hide the details area and its divider line.
                holder.rl_bind.setVisibility(View.VISIBLE);
                holder.framelayout_right.setVisibility(View.GONE);
                holder.view_line.setVisibility(View.GONE);
            }else{
                holder.rl_bind.setVisibility(View.GONE);
                holder.framelayout_right.setVisibility(View.VISIBLE);
                holder.view_line.setVisibility(View.VISIBLE);
            }
            holder.tv_locus.setVisibility(View.VISIBLE);

            // The row's right-hand layout params are changed in place: 150dp high when the group
            // row is shown, 130dp otherwise.
            ViewGroup.LayoutParams  lp = holder.layout_right.getLayoutParams();
            // Both business user types show the fleet (motorcade) row.
            if ("businesses".equals(APPSPManager.getUser_type())||"business_Members ".equals(APPSPManager.getUser_type())){//企业账号显示所属车队
                holder.device_into_groups.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(dataList.get(position).getMotorcade_name())){
                    // A literal label is shown when the device has no motorcade name.
                    holder.deviceConfigurationTextview.setText("未分组");
                }else {
                    holder.deviceConfigurationTextview.setText(dataList.get(position).getMotorcade_name());
                }

                lp.width =ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = DimenUtils.dip2px(context,150);
            }else {

                holder.device_into_groups.setVisibility(View.GONE);
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = DimenUtils.dip2px(context, 130);}
        }

        return view;
    }

    /**
     * 跳转到直播
     * @param position list下标
     */
    private void jumpToLive(int position){
            // The selection is stored first so the listener can read the device from TermManager;
            // with no listener set, only the selection changes.
            Service.getInstance().getTermManager().setSelectedTerminal(dataList.get(position));

        if(liveButtonOnClickListener!=null){
            liveButtonOnClickListener.onClickListener();
        }
    }
    private void  bindDevice(int position){
        // Stores the selection and hands the car id to the listener's bindDevice.
        Service.getInstance().getTermManager().setSelectedTerminal(dataList.get(position));

        if(liveButtonOnClickListener!=null){
            liveButtonOnClickListener.bindDevice(dataList.get(position).getCar_id());
        }
    }

    /**
     * 根据机型查找机型图片
     * @param type mc_type1
     * @param view 显示图片的imageView
     */
    private void setIcon( String type, ImageView view ){
        // Returns without changing anything on a null type or view. A type that matches none of
        // the names also leaves the ImageView showing its current image.
        if ( null == type ){
            return;
        }

        if ( null == view ){
            return;
        }

        // Matches against localized string resources, so mc_type1 must equal the current locale's
        // text exactly.
        if ( type.equals(context.getResources().getString(R.string.yaluji)) ){//压路机

            view.setImageResource(R.drawable.icon_yaluji);
        }
        else if ( type.equals(context.getResources().getString(R.string.wajueji)) ){//挖掘机

            view.setImageResource(R.drawable.icon_wajueji);
        }
        else if ( type.equals(context.getResources().getString(R.string.tuituji)) ){//推土机

            view.setImageResource(R.drawable.icon_tuituji);
        }
        else if ( type.equals(context.getResources().getString(R.string.jiaobanyunshuche)) ){//搅拌运输车

            view.setImageResource(R.drawable.icon_jiaobanyunshuche);
        }
        else if ( type.equals(context.getResources().getString(R.string.xuanwazuan)) ){//旋挖钻

            view.setImageResource(R.drawable.icon_xuanwazuan);
        }
        else if ( type.equals(context.getResources().getString(R.string.bengche)) ){//泵车

            view.setImageResource(R.drawable.icon_bengche);
        }
        else if ( type.equals(context.getResources().getString(R.string.zhuangzaiji)) ){//装载机

            view.setImageResource(R.drawable.icon_zhuangzaiji);
        }
        else if ( type.equals(context.getResources().getString(R.string.qizhongji)) ){//起重机

            view.setImageResource(R.drawable.icon_qizhongji);
        }
        else if ( type.equals(context.getResources().getString(R.string.liqingtanpuji)) ){//沥青摊铺机

            view.setImageResource(R.drawable.icon_liqingtanpuji);
        }
        else if ( type.equals(context.getResources().getString(R.string.feigongluzixieche)) ){//非公路自卸车

            view.setImageResource(R.drawable.icon_feigongluzixieche);
        }
        else if (type.equals(context.getResources().getString(R.string.chuanbo))) {//船舶
            view.setImageResource(R.drawable.icon_vessel);
        }
    }
    /**
     * 展示更多按钮popupWindow
     * @param view PopupWindow附加的view
     * @param position list位置
     */
    private void showPop(View view,int position){
        // Stored for PopListener, because the single listener attached below serves every row.
        this.position=position;
        // The popup content is inflated once, and its click listeners are attached only at that
        // point; later calls reuse the same view.
        if(popView==null){
            popHolder = new PopHolder();
            popView= LayoutInflater.from(context).inflate(R.layout.pop_device_list_more_operation, null);
            if(popListener==null){
                popListener=new PopListener();
            }
            popView.findViewById(R.id.textview_modify_machine_type).setOnClickListener(popListener);
            popView.findViewById(R.id.textview_modify_machine_code).setOnClickListener(popListener);
            popView.findViewById(R.id.textview_delete_device).setOnClickListener(popListener);
            popView.findViewById(R.id.textview_unbind_device).setOnClickListener(popListener);
            popHolder.textview_share_device = (TextView) popView.findViewById(R.id.textview_share_device);
            popHolder.textview_share_device.setOnClickListener(popListener);
        }
        Logger.verbose(APPSPManager.getUser_type());
        // Business members may only cancel a share, so every item except share is hidden and share
        // is relabelled as cancel share.
        if ("business_Members ".equals(APPSPManager.getUser_type())){//只能分享和取消分享
            popView.findViewById(R.id.ll_modify_machine_type).setVisibility(View.GONE);
            popView.findViewById(R.id.ll_modify_machine_code).setVisibility(View.GONE);
            popView.findViewById(R.id.ll_delete_device).setVisibility(View.GONE);
            popView.findViewById(R.id.ll_unbind_device).setVisibility(View.GONE);
            popView.findViewById(R.id.line_1).setVisibility(View.GONE);
            popView.findViewById(R.id.line_2).setVisibility(View.GONE);
            popView.findViewById(R.id.line_share).setVisibility(View.GONE);
            popHolder.textview_share_device.setText(context.getResources().getString(R.string.canel_share_device));
        }else {
            // Every visibility is set on each call because the reused popView keeps whatever the
            // previous row left behind.
            popView.findViewById(R.id.ll_modify_machine_type).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.ll_modify_machine_code).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.ll_delete_device).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.line_1).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.line_share).setVisibility(View.VISIBLE);
            // The unbind item appears only for a bound device (non-empty sn) that the user owns.
            if (dataList != null && dataList.get(position) != null) {
                if (!TextUtils.isEmpty(dataList.get(position).getSn())) {
                    if (dataList.get(position).isOwner()) {
                        popView.findViewById(R.id.ll_unbind_device).setVisibility(View.VISIBLE);
                        popView.findViewById(R.id.line_2).setVisibility(View.VISIBLE);
                    } else {
                        popView.findViewById(R.id.ll_unbind_device).setVisibility(View.GONE);
                        popView.findViewById(R.id.line_2).setVisibility(View.GONE);
                    }

                } else {
                    popView.findViewById(R.id.ll_unbind_device).setVisibility(View.GONE);
                    popView.findViewById(R.id.line_2).setVisibility(View.GONE);
                }
            }
            if (dataList != null && dataList.get(position) != null) {
                Logger.verbose(dataList.get(position).getOwner());
                // Owners get a share item. Non-owners get cancel share, and all other items and
                // dividers are hidden, which overrides the settings made just above.
                if (dataList.get(position).isOwner()) {
                    popHolder.textview_share_device.setText(context.getResources().getString(R.string.rail_share_device));
                } else {
                    popHolder.textview_share_device.setText(context.getResources().getString(R.string.canel_share_device));

                    popView.findViewById(R.id.ll_delete_device).setVisibility(View.GONE);
                    popView.findViewById(R.id.ll_unbind_device).setVisibility(View.GONE);
                    popView.findViewById(R.id.line_1).setVisibility(View.GONE);
                    popView.findViewById(R.id.ll_modify_machine_type).setVisibility(View.GONE);
                    popView.findViewById(R.id.ll_modify_machine_code).setVisibility(View.GONE);
                    popView.findViewById(R.id.line_2).setVisibility(View.GONE);
                    popView.findViewById(R.id.line_share).setVisibility(View.GONE);
                }
            }
        }

        // Created once and reused. Its width is the screen width minus 150dp: for example, 1080px
        // at density 3 gives 1080 - 450 = 630px.
        if(popupWindow==null){
            popupWindow= new PopupWindow(popView, (int)(getWindowWith() - dp2px(150)), ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // A tap while the menu is already showing does nothing.
        if (!popupWindow.isShowing()) {
            // Any exception while measuring or showing is caught and ignored, so the menu simply
            // does not appear.
            try {
                // The point is (0,0), so both measure specs are 0, which is the UNSPECIFIED mode;
                // popView therefore reports its natural height.
                Point o = new Point();
                popView.measure(o.x, o.y);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // 下方空间不足时显示在按钮上方
                if (location[1] + popView.getMeasuredHeight() + 20 + view.getHeight() > context.getWindowHeight()) {
                    // If there is not enough room below the button, the menu opens above it.
                    // Example: anchor top at 1500, anchor height 60, menu height 400, window
                    // height 1800 gives 1500+400+20+60 = 1980 > 1800, so the menu is placed at y =
                    // 1100 with the lower arrow shown. Otherwise it is placed at y = 1560, just
                    // under the anchor.
                    popView.findViewById(R.id.popmenutriangle).setVisibility(View.INVISIBLE);
                    popView.findViewById(R.id.popmenutriangle_below).setVisibility(View.VISIBLE);
                    popupWindow.showAtLocation(view,
                            Gravity.RIGHT | Gravity.TOP, -10, location[1] - popView.getMeasuredHeight());
                } else {
                    popView.findViewById(R.id.popmenutriangle).setVisibility(View.VISIBLE);
                    popView.findViewById(R.id.popmenutriangle_below).setVisibility(View.INVISIBLE);
                    popupWindow.showAtLocation(view,
                            Gravity.RIGHT | Gravity.TOP, -10, location[1] + view.getHeight());
                }
            }catch (Exception e){}
        }
    }

    /**
     * set background alpha
     * @param bgAlpha alpha value
     */
    private void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole host window and sets the dim-behind flag before applying
        // the attributes.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }
    /**
     * pop popHolder class
     */
    class PopHolder{
        /**
         * Only the share item is kept here because its label changes from row to row.
         */
        TextView textview_share_device;
    }

    /**
     * dismiddPop
     */
    private void dismiddPop(){
        // Does nothing if the popup was never created or is already hidden.
        if(popupWindow!=null){
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 获取屏幕宽度
     * @return 像素数
     */
    public int getWindowWith(){

        // Width in pixels of the default display's current metrics.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * dp转像素
     * @param dps dps
     * @return 像素数
     */
    public float dp2px(int dps) {
        // Converts using the current display density; for example, 150dp at density 2 gives 300f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns null until showPop has run once.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    class PopListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The selection is set before the switch so that the helper methods below can read the
            // same TermInfo back from TermManager.
            Service.getInstance().getTermManager().setSelectedTerminal(dataList.get(position));
            switch (v.getId()) {
                // Owners open the share screen; non-owners cancel the share right away, with no
                // confirmation.
                case R.id.textview_share_device://分享
                    dismiddPop();
                    if (dataList.get(position).isOwner()){
                        context.startActivity(new Intent(context,DevicesShareActivity.class));
                    }else {
                        cancelShare(Service.getInstance().getTermManager().getSelectedTerminal());
                    }
                    break;
                // Deletion goes by car_id; see delectTerm.
                case R.id.textview_delete_device://删除设备
                    dismiddPop();
                    delectTerm(Service.getInstance().getTermManager().getSelectedTerminal());
                    break;
                case R.id.textview_modify_machine_type:
                    dismiddPop();
                    // The type editor receives the car_id as an extra.
                    Intent intent=new Intent(context, ModifyMachineTypeActivity.class);
                    intent.putExtra("car_id",dataList.get(position).getCar_id());
                    context.startActivity(intent);
                    break;
                case R.id.textview_modify_machine_code:
                    dismiddPop();
                    // The serial editor receives the selected terminal's serial as an extra.
                    if(Service.getInstance().getTermManager().getSelectedTerminal()!=null){
                        context.startActivity(new Intent(context, ModifyMachineSerialActivity.class)
                                .putExtra("serial",Service.getInstance().getTermManager().getSelectedTerminal().getSerial()));


                    }
                    break;
                // Unbinding goes by sn; see unBindTerm.
                case R.id.textview_unbind_device:
                    dismiddPop();
                    unBindTerm(Service.getInstance().getTermManager().getSelectedTerminal());
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * 删除设备
     */
    private void delectTerm(final TermInfo tmpTermInfo){
        // Asks for confirmation. On confirm it calls unBind with an empty sn, the car id and true,
        // then posts 1045 on success or 1046 for any other result code.
        if(tmpTermInfo!=null){
            AlertTool.warn(context,
                    context.getResources().getString(R.string.warning_hint), context.getResources().getString(R.string.unbind_term_1),
                    context.getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String carId = tmpTermInfo.getCar_id();
                            // The callback casts the result to UnBindTermHttpResult and compares
                            // its result code with RESULT_OK.
                            Service.getInstance().unBind("", carId,true, new ServiceResultProcessor() {
                                @Override
                                public void process(ServiceResult serviceResult) {
                                    UnBindTermHttpResult result = (UnBindTermHttpResult) serviceResult;
                                    if(result.getRESULT_OK()==result.getResultCode()){
                                        showToast(1045);
                                    }else{
                                        showToast(1046);


                                    }
                                }
                            });
                        }
                    }, context.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling only closes the dialog; no request is sent.
                            AlertTool.dismiss();
                        }
                    });

        }
    }

    /**
     * 解绑设备
     */
    private void unBindTerm(final TermInfo tmpTermInfo){
        // Same flow as delectTerm, but it unbinds by sn with an empty car id and false, and
        // reports 1043 on success or 1044 otherwise.
        if(tmpTermInfo!=null){
            AlertTool.warn(context,
                    context.getResources().getString(R.string.warning_hint), context.getResources().getString(R.string.unbind_term_one),
                    context.getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String sn = tmpTermInfo.getSn();
                            Service.getInstance().unBind(sn,  "",false, new ServiceResultProcessor() {
                                @Override
                                public void process(ServiceResult serviceResult) {
                                    UnBindTermHttpResult result = (UnBindTermHttpResult) serviceResult;
                                    if(result.getRESULT_OK()==result.getResultCode()){
                                        showToast(1043);
                                    }else{
                                        showToast(1044);
                                    }
                                }
                            });
                        }
                    }, context.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertTool.dismiss();
                        }
                    });

        }
    }

    /**
     * 取消分享
     */
    private void cancelShare(final TermInfo tmpTermInfo){
        // No confirmation is asked. Success is only logged, and a failure produces no message for
        // the host.
        if(tmpTermInfo!=null){
            Service.getInstance().cancelShare(tmpTermInfo.getCar_id(), "", new ServiceResultProcessor() {
                @Override
                public void process(ServiceResult serviceResult) {
                    ShareDeviceHttpResult   result= (ShareDeviceHttpResult)serviceResult;
                    if (result.getRESULT_OK()==result.getResultCode()){
                        Logger.verbose("取消成功");
                    }


                }
            });

        }
    }
    /**
     * 发送弹提示框
     * @param tag tag
     */
    private void showToast(int tag){

        // Despite its name, it shows no toast itself: it posts the code to the handler given to
        // the constructor, so that handler must know codes 1043 to 1046.
        Message msg=myHandler.obtainMessage();
        msg.what=tag;
        msg.sendToTarget();
    }



    /**
     * 界面控制handler
     */
    class ViewHandler extends Handler{
        /**
         * Maps codes 1001 to 1004 to toasts shown through the activity; any other code is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UNBIND_TERMINAL_SUCCESS:
                    context.showToast(context.getResources().getString(R.string.term_already_unbind_from_other_hint));
                    break;
                case UNBIND_TERMINAL_FAILED_NOT_SAME_GROUP:
                    context.showToast(context.getResources().getString(R.string.term_permission_denied_hint));
                    break;
                case UNBIND_TERMINAL_ERROR:
                    context.showToast(context.getResources().getString(R.string.term_unbind_error_hint));
                    break;
                case UNBIND_TERMINAL_FAILED:
                    context.showToast(context.getResources().getString(R.string.term_unbind_failed_hint));
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * viewHandler
     */
    private ViewHandler viewHandler;

    /**
     *  ViewHolder界面控件holder
     */
    class ViewHolder{
        /**
         * 机型
         */
        private TextView deviceSnTextview;
        /**
         * 设备状态
         */
        private TextView deviceStatusTextview;
        /**
         * 更多按钮
         */
        private ImageView moreImageview;
        /**
         * 机型图标
         */
        private ImageView headIconImageview;
        /**
         * 告警01
         */
        private ImageView warning01Imageview;
        /**
         * 告警02
         */
        private ImageView warning02Imageview;
        /**
         * 告警03
         */
        private ImageView warning03Imageview;
        /**
         * 设备编号
         */
        private TextView deviceSerialTextview;
        /**
         * 所属车队
         */
        private TextView deviceConfigurationTextview;
        /**
         * 当前位置
         */
        private TextView deviceLocationTextview;
        /**
         * 今日工作时长
         */
        private TextView todayWorkTimeTextview;
        /**
         * 当日油耗
         * */
        private TextView todayOilConsumptionTextview;

        /**
         * 视频按钮
         * */
        private TextView liveImage;
        /**
         * 轨迹按钮
         * */
        private TextView tv_locus;

        /**
         * Bind button, shown only on rows without an sn and hidden for business members.
         */
        private TextView tv_bind;
        /**
         * layout_right is resized per user type; device_into_groups is the fleet row, shown for
         * business accounts.
         */
        private LinearLayout layout_right,device_into_groups;
        /**
         * rl_bind is the bind area for rows without an sn; framelayout_right is the details area
         * for bound rows.
         */
        private RelativeLayout rl_bind,framelayout_right;
        private View view_line;
        /**
         * Shows the machine state, or the unknown text when there is no sn.
         */
        private TextView device_status_;



    }
    /**
     * With no listener set, live and bind taps only update the selected terminal.
     */
    private LiveButtonOnClickListener liveButtonOnClickListener;

    public void setLiveButtonOnClickListener(LiveButtonOnClickListener liveButtonOnClickListener ){
        this.liveButtonOnClickListener = liveButtonOnClickListener;
    }
    /**
     * onClickListener handles live video and bindDevice receives the row's car id; in both cases
     * the row's TermInfo is already stored as the selected terminal.
     */
    public interface LiveButtonOnClickListener{
        void onClickListener();
        void bindDevice(String carId);
    }
}
