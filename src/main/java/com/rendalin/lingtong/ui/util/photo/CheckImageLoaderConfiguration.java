package com.rendalin.lingtong.ui.util.photo;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendalin.lingtong.App;

public class CheckImageLoaderConfiguration {

    /**
     * Configures the loader the way App does when this process has not done it yet.
     */
    public static void checkImageLoaderConfiguration(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ((App) context.getApplicationContext()).initImageLoader();
        }
    }
}
