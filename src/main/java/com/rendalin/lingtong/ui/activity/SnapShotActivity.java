/*
 * Shows captured photos and videos as two fragments in one container, switched by a two-tab
 * segment control, with an edit mode that reveals a bottom bar holding delete and select-all
 * buttons. User actions become FragmentTransEvent objects sent to whichever fragment transListener
 * currently points at. The activity also receives events through its own transferEvent, which only
 * updates the select button label. Edit mode is tracked by isCheckBoxMode and the bar's
 * visibility, and hideOperation is the shared path that clears both.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.fragment.SnapPhotoFragment;
import com.rendalin.lingtong.ui.fragment.SnapVideoFragment;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.view.UISegmentControl;
import com.umeng.socialize.UMShareAPI;

import io.vov.vitamio.R;

/**
 * 拍照视频图片管理界面
 *
 */
@ContentView(com.fenlezo.zhihuihezi.R.layout.activity_snap_shot)
public class SnapShotActivity extends TitleViewActivity implements FragmentTransListener {

    /**
     * Shown only in edit mode; dispatchKeyEvent reads its visibility to decide whether Back should
     * leave edit mode.
     */
    @ViewInject(com.fenlezo.zhihuihezi.R.id.operation_layout)
    private LinearLayout operationLayout;
    @ViewInject(com.fenlezo.zhihuihezi.R.id.segment_capture)
    private UISegmentControl segment;
    /**
     * Its text doubles as the selection state: selectAll compares it with the select_all string to
     * choose which event to send.
     */
    @ViewInject(com.fenlezo.zhihuihezi.R.id.select_all)
    private Button select;

    //跟碎片分发事件的Listener
    private FragmentTransListener transListener;

    /**
     * Both fragments are created once in initFragments and stay added; switching tabs only hides
     * and shows them, so neither is recreated.
     */
    private SnapPhotoFragment photoFragment;
    private SnapVideoFragment videoFragment;

    //碎片管理类
    private FragmentManager fragmentManager;
    //碎片事务管理类
    private FragmentTransaction ft;

    //TRUE : 编辑状态
    private boolean isCheckBoxMode = false;

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Passes every result on to UMShareAPI so the share SDK receives activity results delivered to
     * this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** attention to this below ,must add this**/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: the title bar and segment listeners both dereference transListener, which is
     * assigned only in initFragments at the end of this sequence.
     */
    @Override
    public void init() {
        initTitleBar();
        initUISegmentControl();
        initFragments();
    }

    @OnClick({com.fenlezo.zhihuihezi.R.id.delete, com.fenlezo.zhihuihezi.R.id.select_all})
    private void onClick(View view) {
        switch (view.getId()) {
            case com.fenlezo.zhihuihezi.R.id.delete:
                deleteSnap();
                break;
            case com.fenlezo.zhihuihezi.R.id.select_all:
                selectAll();
                break;
        }
    }

    /**
     * Asks for confirmation first; only the positive button sends DELETE to the current fragment
     * and resets the label to select-all, while the negative one just dismisses the dialog through
     * AlertTool.
     */
    private void deleteSnap() {
        AlertTool.warn(getApplicationContext(),
                getResources().getString(com.fenlezo.zhihuihezi.R.string.warning_hint),
                getResources().getString(com.fenlezo.zhihuihezi.R.string.ensure_delete),
                getResources().getString(com.fenlezo.zhihuihezi.R.string.ensure_hint),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentTransEvent event = new FragmentTransEvent();
                        event.setTransEvent(FragmentTransEvent.TransEvent.DELETE);
                        transListener.transferEvent(event);

                        select.setText(getResources().getString(com.fenlezo.zhihuihezi.R.string.select_all));
                    }
                },
                getResources().getString(com.fenlezo.zhihuihezi.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //关闭对话框
                        AlertTool.dismiss();
                    }
                });
    }

    /**
     * 全选 或 取消全选
     */
    private void selectAll() {
        // The label is the state: if it reads select-all, SELECTEDALL is sent and the label flips
        // to deselect-all; otherwise DESELECTALL is sent and it flips back. Example: showOperation
        // resets the label to select-all, so the first tap in a new edit session selects
        // everything and the second clears it.
        boolean isSelectAll = TextUtils.equals(select.getText().toString(), getResources().getString(com.fenlezo.zhihuihezi.R.string.select_all));

        FragmentTransEvent event = new FragmentTransEvent();
        if (isSelectAll) {
            event.setTransEvent(FragmentTransEvent.TransEvent.SELECTEDALL);

            select.setText(getResources().getString(com.fenlezo.zhihuihezi.R.string.deselect_all));
        } else {
            event.setTransEvent(FragmentTransEvent.TransEvent.DESELECTALL);

            select.setText(getResources().getString(com.fenlezo.zhihuihezi.R.string.select_all));
        }
        transListener.transferEvent(event);
    }

    /**
     * 初始化碎片的添加
     */
    private void initFragments() {
        // Adds both fragments in one transaction with the video one hidden, so photos are the
        // initial tab.
        photoFragment = new SnapPhotoFragment();
        videoFragment = new SnapVideoFragment();

        fragmentManager = SnapShotActivity.this.getSupportFragmentManager();
        ft = fragmentManager.beginTransaction();
        ft
                .add(com.fenlezo.zhihuihezi.R.id.content_capture, photoFragment)
                .add(com.fenlezo.zhihuihezi.R.id.content_capture, videoFragment)
                .hide(videoFragment)
                .show(photoFragment)
                .commit();

        // FragmentTransaction.commit only schedules the transaction, so this SELECT_FRAGMENT call
        // reaches the photo fragment before the add has been executed.
        transListener = photoFragment;
        //通知当前碎片已被选中
        FragmentTransEvent event = new FragmentTransEvent();
        event.setTransEvent(FragmentTransEvent.TransEvent.SELECT_FRAGMENT);
        transListener.transferEvent(event);
    }

    /**
     * 隐藏之前所有碎片
     */
    private void hideFragments(FragmentTransaction ft) {
        // Null checks let this run whether or not initFragments has created the fragments yet.
        if (photoFragment != null) {
            ft.hide(photoFragment);
        }
        if (videoFragment != null) {
            ft.hide(videoFragment);
        }
    }

    /**
     * 初始化界面控件以及绑定监听方法
     */
    private void initUISegmentControl() {
        //设置Tab显示值
        segment.setBtnTv(getResources().getString(com.fenlezo.zhihuihezi.R.string.picture), getResources().getString(com.fenlezo.zhihuihezi.R.string.video));

        //监听碎片切换
        segment.getBtnLeft().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Callbacks with isChecked false are ignored, so only the tab becoming checked
                // performs the switch.
                if (isChecked) {
                    // EDIT_OUT is sent before transListener is reassigned, so it reaches the
                    // fragment being left and ends its edit mode; hideOperation then closes the
                    // bar and resets the title.
                    FragmentTransEvent event = new FragmentTransEvent();
                    event.setTransEvent(FragmentTransEvent.TransEvent.EDIT_OUT);
                    transListener.transferEvent(event);
                    hideOperation();
                    //获取事物调度对象
                    ft = fragmentManager.beginTransaction();
                    hideFragments(ft);
                    ft.show(photoFragment);
                    // Called by hand because showing a hidden fragment does not run its lifecycle
                    // resume; it runs before the scheduled commit executes.
                    photoFragment.onResume();
                    //提交事物
                    ft.commit();

                    // From here on, delete and select events go to the photo fragment.
                    transListener = photoFragment;
                    FragmentTransEvent event2 = new FragmentTransEvent();
                    event2.setTransEvent(FragmentTransEvent.TransEvent.SELECT_FRAGMENT);
                    transListener.transferEvent(event2);
                }
            }
        });
        segment.getBtnRight().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the photo tab: end edit mode on the outgoing fragment, swap visibility,
                // then retarget transListener to the video fragment and tell it it is selected.
                if (isChecked) {
                    FragmentTransEvent event = new FragmentTransEvent();
                    event.setTransEvent(FragmentTransEvent.TransEvent.EDIT_OUT);
                    transListener.transferEvent(event);
                    hideOperation();

                    //获取事物调度对象
                    ft = fragmentManager.beginTransaction();
                    hideFragments(ft);
                    ft.show(videoFragment);
                    videoFragment.onResume();
                    //提交事物
                    ft.commit();

                    transListener = videoFragment;
                    FragmentTransEvent event2 = new FragmentTransEvent();
                    event2.setTransEvent(FragmentTransEvent.TransEvent.SELECT_FRAGMENT);
                    transListener.transferEvent(event2);
                }
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(com.fenlezo.zhihuihezi.R.string.snapview));
        initRightView(getResources().getString(com.fenlezo.zhihuihezi.R.string.edit));

        setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on isCheckBoxMode; the right view reads cancel while editing and edit
                // otherwise.
                if (isCheckBoxMode) {
                    //设置右编辑
                    initRightView(getResources().getString(com.fenlezo.zhihuihezi.R.string.edit));
                    //关闭主菜单
                    hideOperation();

                    //退出编辑状态
                    FragmentTransEvent event = new FragmentTransEvent();
                    // hideOperation has already cleared isCheckBoxMode and reset the label, so
                    // only the fragment still needs to be told to leave edit mode.
                    event.setTransEvent(FragmentTransEvent.TransEvent.EDIT_OUT);
                    transListener.transferEvent(event);
                } else {
                    //设置右编辑
                    initRightView(getResources().getString(com.fenlezo.zhihuihezi.R.string.cancel));
                    //打开主菜单
                    showOperation();
                    //本地编辑状态
                    isCheckBoxMode = true;
                    //进入编辑状态
                    FragmentTransEvent event = new FragmentTransEvent();
                    event.setTransEvent(FragmentTransEvent.TransEvent.EDIT_IN);
                    transListener.transferEvent(event);
                }
            }
        });
    }

    /**
     * 碎片事物中心
     */
    @Override
    public void transferEvent(FragmentTransEvent event) {
        // Handles only SELECTEDALL and DESELECTALL; a null type or any other event is ignored.
        // SELECTEDALL sets the label to select-all through setSelectAll(false), and DESELECTALL
        // sets it to deselect-all through setSelectAll(true).
        if (event.getTransEvent() != null) {
            switch (event.getTransEvent()) {
                case SELECTEDALL:
                    setSelectAll(false);
                    break;
                case DESELECTALL:
                    setSelectAll(true);
                    break;
            }
        }
    }

    /**
     * true shows the deselect-all text, false shows select-all.
     */
    private void setSelectAll(boolean value) {
        select.setText(value ? getResources().getString(com.fenlezo.zhihuihezi.R.string.deselect_all) : getResources().getString(com.fenlezo.zhihuihezi.R.string.select_all));
    }

    /**
     * Back key-down while the bar is visible leaves edit mode the same way the cancel button does
     * and is consumed by returning true; any other key, or Back outside edit mode, takes the
     * normal dispatch path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //首先判断是否打开了编辑状态
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && operationLayout.getVisibility() == View.VISIBLE) {
            hideOperation();

            //退出编辑状态
            FragmentTransEvent transEvent = new FragmentTransEvent();
            transEvent.setTransEvent(FragmentTransEvent.TransEvent.EDIT_OUT);
            transListener.transferEvent(transEvent);

            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 显示操作菜单
     */
    private void showOperation() {
        // Resets the label to select-all so each edit session starts from that state; the slide-in
        // animation is attached after the bar becomes visible.
        setSelectAll(false);
        //进行界面显示刷新
        operationLayout.setVisibility(View.VISIBLE);
        operationLayout.setAnimation(AnimationUtils.loadAnimation(this, com.fenlezo.zhihuihezi.R.anim.slide_in_from_bottom));
    }

    /**
     * 隐藏操作菜单
     */
    private void hideOperation() {
        // Shared exit path for tab switches, the cancel button and Back; it clears isCheckBoxMode
        // and restores the edit title so the next tap on the right view enters edit mode again.
        setSelectAll(false);
        //进行界面显示刷新
        operationLayout.setVisibility(View.GONE);
        operationLayout.setAnimation(AnimationUtils.loadAnimation(this, com.fenlezo.zhihuihezi.R.anim.slide_out_to_bottom));
        //当前状态清空
        isCheckBoxMode = false;
        //右表标题设置
        initRightView(getResources().getString(com.fenlezo.zhihuihezi.R.string.edit));
    }
}
