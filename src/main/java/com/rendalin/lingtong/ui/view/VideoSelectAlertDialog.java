/*
 * Full-screen transparent popup listing track markers in a horizontal list. Tapping an item plays
 * that marker's video file through CommonUtils.playVideo and closes the popup. Releasing a touch
 * above or below the operation_layout area also closes it. The list passed in is shared by the
 * adapter and the click handler, which reads it by row id.
 */
package com.rendalin.lingtong.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.adapter.VideoSelectHorizontalListAdapter;
import com.rendalin.lingtong.ui.entity.TrackMarkerInfo;
import com.rendalin.lingtong.ui.entity.TrackVideoInfo;
import com.rendalin.lingtong.ui.util.CommonUtils;

import java.util.List;

/**
 * 选择文件弹框
 */
@SuppressLint("ViewConstructor")
public class VideoSelectAlertDialog extends PopupWindow {

    private View mMenuView;
    private HorizontalListView mListView;
    private VideoSelectHorizontalListAdapter mAdapter;
    @SuppressLint("InflateParams")
    public VideoSelectAlertDialog(final Context context, final List<TrackMarkerInfo> mDataList) {
        super(context);
        mMenuView = LayoutInflater.from(context).inflate(R.layout.custom_view_video_select_alertdialog, null);

        mListView = (HorizontalListView) mMenuView.findViewById(R.id.horizon_listview);
        mAdapter = new VideoSelectHorizontalListAdapter(context, mDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                // The marker is looked up by the row id cast to int rather than by position, so
                // the adapter's item ids must be indexes into mDataList.
                TrackVideoInfo trackVideoInfo = mDataList.get((int)id).getTrackVideoInfo();
                // 跳转到视频播放的页面
                CommonUtils.playVideo(context, trackVideoInfo.getPlayFilePath(), true);

                // 关闭弹框
                dismiss();
            }
        });

        // 设置弹出窗体的View
        this.setContentView(mMenuView);

        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 设置PopupWindow点击外部可取消
        this.setOutsideTouchable(true);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the vertical position is tested: on ACTION_UP, a y above operation_layout's
                // top or below its bottom closes the popup, so a tap beside that band does not;
                // getTop and getBottom are relative to the band's parent.
                int top = mMenuView.findViewById(R.id.operation_layout).getTop();
                int bottom = mMenuView.findViewById(R.id.operation_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including those that do
                // not dismiss.
                return true;
            }
        });
    }
}
