/*
 * Shows the chosen images as swipeable pages, starting at the page the caller asked for, with the
 * title showing "current/total". The list comes in through the "select" extra. It goes back in the
 * "data" extra with RESULT_OK whenever the screen closes through returnTop. Back key down, a tap
 * on a photo and deleting the last image all close it that way. Deleting asks for confirmation
 * first, then removes the current page from the adapter and updates the counter.
 */
package com.rendalin.lingtong.ui.devicestatus.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.activity.TitleViewActivity;
import com.rendalin.lingtong.ui.devicestatus.adapter.GalleryPagerAdapter;
import com.rendalin.lingtong.ui.devicestatus.entity.ChooseImage;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.view.HackyViewPager;

import java.util.ArrayList;

@ContentView(R.layout.activity_preview)
public class PreviewActivity extends TitleViewActivity implements ViewPager.OnPageChangeListener, GalleryPagerAdapter.OnPhotoItemClickListener {

    @ViewInject(R.id.vp_gallery)
    private HackyViewPager vp_gallery;
    @ViewInject(R.id.bt_img_photo_delete)
    private ImageView bt_img_photo_delete;
    private GalleryPagerAdapter adapter;
    /**
     * Image list read from the "select" extra; returnTop sends it back, and it is cleared once the
     * adapter has no items left.
     */
    private ArrayList<ChooseImage> selectingParams ;

    @Override
    public void init() {
        // Views come first so the page listener is attached before the adapter is set; initData
        // runs after initHeader so its counter replaces the preview title.
        initView();
        initHeader();
        initData();
    }

    private void initHeader() {
        initTitleView();
        initLeftBackView(null);
        setRightViewVisible(false);
        setCenterViewContent(getResources().getString(R.string.preview));
    }

    /**
     *  初始化view控件
     */
    private void initView() {
        bt_img_photo_delete = (ImageView) findViewById(R.id.bt_img_photo_delete);
        vp_gallery.addOnPageChangeListener(this);
    }

    /**
     *  初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // A missing "initPosition" means page 0; with three images that gives the title "1/3".
        int initPosition = intent.getIntExtra("initPosition", 0);
        selectingParams = intent.getParcelableArrayListExtra("select");
        adapter = new GalleryPagerAdapter(this,selectingParams);
        adapter.setOnPhotoItemClickListener(this);
        vp_gallery.setAdapter(adapter);
        vp_gallery.setCurrentItem(initPosition);
        setCenterViewContent(initPosition+1+"/"+selectingParams.size());

    }

    @OnClick(R.id.bt_img_photo_delete)
    public void onClick(View v){
        switch (v.getId()){
             case  R.id.bt_img_photo_delete:
                 // Only the confirm button removes an image, and it removes the page shown when
                 // confirm is pressed, not when the dialog opened.
                 AlertTool.warn(getApplicationContext(),
                         "提示", "是否确认删除",
                         "确认", new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 int position = vp_gallery.getCurrentItem();
                                 removeParam(position);
                             }
                         },
                         "取消", new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 AlertTool.dismiss();
                             }
                         });
                 break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isDealed = false;
        // Only key down is handled here, so the matching key up still reaches the superclass;
        // returning true stops the default back handling, which would finish without a result.
        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
            // A repeated back press while already finishing would otherwise set the result and
            // call finish a second time.
            if(!isFinishing()) {
                returnTop();
            }
            isDealed = true;
        }else{
            isDealed = super.dispatchKeyEvent(event);
        }
        return isDealed;
    }

    /**
     *    发送意图返回到主界面
     */
    private void returnTop() {
        // Reuses the launching intent, so its extras go back to the caller together with "data".
        Intent intent = getIntent();
        intent.putParcelableArrayListExtra("data",selectingParams);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 移除此图片
     */
    private void removeParam(int position){
        adapter.removeItem(position);
        adapter.notifyDataSetChanged();
        vp_gallery.invalidate();
        // With nothing left to preview the screen closes and returns an empty list.
        if(adapter.getCount()==0){
            selectingParams.clear();
            returnTop();
        }else{
            // The page after the removed one moves into its place; after the last page the one
            // before it shows, e.g. removing page 3 of 3 gives "2/2".
            setCenterViewContent((Math.min(position, selectingParams.size() - 1) + 1) + "/" + selectingParams.size());
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The counter is rebuilt from the adapter's own list, so it stays right after deletions;
        // swiping to page index 1 of 4 shows "2/4".
        ArrayList<ChooseImage> params = adapter.getParams();
        setCenterViewContent((position+1) + "/" + params.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPhotoItemClick() {
        returnTop();
    }
}
