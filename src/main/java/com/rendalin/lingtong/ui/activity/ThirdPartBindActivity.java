/*
 * Sets up the third-party bind screen. It reads an optional type and uid from the launching
 * intent, then builds a title bar with a back button.
 */
package com.rendalin.lingtong.ui.activity;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_third_part_bind)
public class ThirdPartBindActivity extends TitleViewActivity {

	private static final String TAG = "ThirdPartBindActivity";
	
	/**
	 * type stays -1 and uid stays null unless the intent carries both extras.
	 */
	private byte type = -1;
	private String uid;
	@Override
	public void init() {
		initIntent();
		initTitle();
	}

	private void initIntent() {
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")
				&& getIntent().getExtras().containsKey("uid")) {
			type = getIntent().getExtras().getByte("type");
			uid = getIntent().getExtras().getString("uid");
		}
	}
	
	private void initTitle() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.thirdpartbind));
	}
}
