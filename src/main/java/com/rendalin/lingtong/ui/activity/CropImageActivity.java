/*
 * Shows the image at the path given in the "PATH" extra in a CropImageView. Tapping the right
 * title button passes the cropped bitmap to CropUtil.saveBitmap2Crop, sets RESULT_OK and closes.
 * init reads the path, while onStart loads the image, so the image is loaded again each time the
 * activity starts.
 */
package com.rendalin.lingtong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.util.photo.CheckImageLoaderConfiguration;
import com.rendalin.lingtong.ui.util.photo.CropUtil;
import com.rendalin.lingtong.ui.util.photo.UniversalImageLoadTool;
import com.rendalin.lingtong.ui.view.CropImageView;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 图片裁剪
 */
@ContentView(R.layout.activity_cropimage)
public class CropImageActivity extends TitleViewActivity {
    @ViewInject(R.id.cropImg)
    private CropImageView cropImageView;
    Message msg;

    private String path;
    Intent intent;
    @Override
    public void init() {
        initTitleBar();
        path = getIntent().getStringExtra("PATH");
    }

    /**
     * 标题bar
     */
    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.photo));
        initRightView(getResources().getString(R.string.affirm));
        setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the result code is set; no intent data is returned with it.
                CropUtil.saveBitmap2Crop(cropImageView.getCropImage());
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The loader configuration is checked with this context before any image is requested.
        CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
        UniversalImageLoadTool.loadImage(path, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // The loaded bitmap is wrapped as a drawable using this activity's resources and
                // handed to the crop view with 100 and 100 as its other arguments.
                cropImageView.setDrawable(new BitmapDrawable(getResources(), loadedImage), 100, 100);
            }
        });
    }
}
