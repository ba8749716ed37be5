/*
 * Lists the users a device is shared with, showing account, nickname, an avatar loaded with
 * Picasso and a share state text for codes 0 to 3. Each row's cancel button first notifies an
 * optional ButtonOnClickListener and then asks for confirmation in a dialog. Confirming calls
 * Service.cancelShare for the currently selected terminal and, on success, asks the hosting
 * DevicesShareActivity to query the list again. setDataList only swaps the list, so the caller
 * must refresh the view.
 */
package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.DeviceShareData;
import com.torneto.service.service.result.ShareDeviceHttpResult;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.activity.DevicesShareActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ChineseUrlEncodingUtils;
import com.rendalin.lingtong.ui.view.SideslipListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SharedListViewAdapter extends BaseAdapter {

    private ButtonOnClickListener buttonOnClickListener;
    private SideslipListView listView;
    private Context context;
    private List<DeviceShareData.Data> dataList;
    private String sn;

    /**
     * Leaves context and list null; getCount reports 0 until setDataList supplies a list.
     */
    public SharedListViewAdapter() {
        super();
    }

    public SharedListViewAdapter(Context context, List<DeviceShareData.Data> dataList, String sn) {
        super();
        this.context = context;
        this.dataList = dataList;
        this.sn = sn;
    }

    /**
     * Does not redraw; the caller has to call notifyDataSetChanged.
     */
    public void setDataList(List<DeviceShareData.Data> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_device_share, null);
            viewHolder.headPortrait = (ImageView) convertView.findViewById(R.id.head_portrait);
            viewHolder.account = (TextView) convertView.findViewById(R.id.account);
            viewHolder.nickname = (TextView)convertView.findViewById(R.id.nickname);
            viewHolder.state = (TextView)convertView.findViewById(R.id.state);
            viewHolder.share_cancel = (TextView) convertView.findViewById(R.id.share_cancel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.account.setText(dataList.get(position).getUserAccount());
        viewHolder.nickname.setText(dataList.get(position).getUserName());
        // A non-empty avatar URL is converted with ChineseUrlEncodingUtils.toBrowserCode before
        // loading, and a failed load shows the launcher icon.
        if(dataList.get(position).getHeadimg() != null && !dataList.get(position).getHeadimg().isEmpty()) {
            Picasso.with(context).load((ChineseUrlEncodingUtils.toBrowserCode(dataList.get(position).getHeadimg()))).
                    error(R.drawable.ic_launcher).into(viewHolder.headPortrait);
        } else {
            // Cancels any load still pending for this recycled view so it cannot overwrite the
            // default head image later.
            Picasso.with(context).cancelRequest(viewHolder.headPortrait);
            viewHolder.headPortrait.setImageResource(R.drawable.icon_default_head);
        }
        // Codes outside 0 to 3 do not change the text.
        switch (dataList.get(position).getState()) {
            case 0:
                //已取消
                viewHolder.state.setText(this.context.getResources().getString(R.string.share_cancel));
                break;
            case 1:
                //待接受
                viewHolder.state.setText(this.context.getResources().getString(R.string.share_wait));
                break;
            case 2:
                //已接受
                viewHolder.state.setText(this.context.getResources().getString(R.string.share_received));
                break;
            case 3:
                //已拒绝
                viewHolder.state.setText(this.context.getResources().getString(R.string.share_refused));
                break;
        }
        // Rebound on every bind so the dialog and cancel request use this row's position.
        viewHolder.share_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external listener is told before the dialog opens, whether or not the user
                // confirms.
                if (buttonOnClickListener != null) {
                    buttonOnClickListener.onClickListener();
                }
                AlertTool.warn(context, context.getResources().getString(R.string.warning_hint),
                        context.getResources().getString(R.string.add_share_account_cancel_hint1) +
                                dataList.get(position).getUserName() + context.getResources().getString(R.string.add_share_account_cancel_hint2), context.getResources().getString(R.string.affirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlertTool.dismiss();
                                // The dialog is closed before the request is sent.
                                cancelShare(dataList.get(position).getUserId());
                            }
                        }, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlertTool.dismiss();
                            }
                        });
            }
        });
        return convertView;
    }

    public void setButtonOnClickListener(ButtonOnClickListener buttonOnClickListener) {
        this.buttonOnClickListener = buttonOnClickListener;
    }

    public interface ButtonOnClickListener {
        void onClickListener();
    }

    class ViewHolder {
        private ImageView headPortrait;
        private TextView account;
        private TextView nickname;
        private TextView state;
        private TextView share_cancel;
    }
    /**
     * 取消共享某设备给某用户
     *
     *  @param userId
     */
    private void cancelShare(String userId){
        // Targets the car id of the terminal currently selected in the term manager; the response
        // is cast to ShareDeviceHttpResult and counts as success only when its result code equals
        // its RESULT_OK value.
        Service.getInstance().cancelShare(Service.getInstance().getTermManager().getSelectedTerminal().getCar_id(), userId,
                new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult serviceResult) {
                // The list is refreshed only when the adapter's context is a DevicesShareActivity;
                // with any other context a successful cancel changes nothing on screen.
                ShareDeviceHttpResult result = (ShareDeviceHttpResult) serviceResult;
                if (result.getRESULT_OK() == result.getResultCode()) {
                    //查询共享列表
                    if(context instanceof DevicesShareActivity) {
                        ((DevicesShareActivity) context).querySharedList();
                    }
                }
            }
        });

    }
}
