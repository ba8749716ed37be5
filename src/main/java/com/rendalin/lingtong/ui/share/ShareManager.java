package com.rendalin.lingtong.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.CommonUtils;

import java.io.File;

/**
 * Shares through the system chooser (the apps installed on the phone), so no platform keys or
 * share SDK are involved.
 */
public class ShareManager {

	/**
	 * Called once from App. The system chooser needs no platform keys, so there is nothing to set up.
	 */
	public void initManager() {
	}

	public void shareApp(Activity activity) {
		CommonUtils.shareApp(activity, activity.getString(R.string.app_name));
	}

	/**
	 * Shares the image file, with url as text when there is one (e.g. the link of an uploaded video).
	 */
	public void shareImage(Activity activity, String imagePath, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (!TextUtils.isEmpty(url)) {
			intent.putExtra(Intent.EXTRA_TEXT, url);
		}
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
					activity.getPackageName() + ".provider", new File(imagePath)));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		activity.startActivity(Intent.createChooser(intent, activity.getTitle()));
	}
}
