/*
 * Base activity that gives subclasses a shared title bar: a subclass first calls `initTitleView`
 * to find the `TitleBarView` with id `title_view`, and every other method then forwards to that
 * view. Calling any of them before `initTitleView` dereferences a null `titleView` and throws
 * `NullPointerException`.
 */
package com.rendalin.lingtong.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.view.TitleBarView;

/**
 * @ClassName: TitleViewActivity
 * @Description:带通用标题的Activity
 *
 */
public class TitleViewActivity extends BaseActivity {
	private TitleBarView titleView;

	/**
	 * Empty hook; subclasses override it to set up their views.
	 */
	@Override
	public void init() {
	}

	/**
	 * 初始化标题栏
	 */
	public void initTitleView() {
		titleView = (TitleBarView) findViewById(R.id.title_view);
	}

	/**
	 * 初始化左边返回按钮
	 * 
	 * @param content
	 */
	public void initLeftBackView(String content) {
		// A null or empty `content` keeps the bar's current left text; the listener that finishes
		// the activity is installed either way.
		if (!TextUtils.isEmpty(content)) {
			titleView.setLeftViewContont(content);  //左边文字
		}

		titleView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 左边关闭
	 * @param isShown
	 */
	public void setLeftClosedView(boolean isShown) {
		// Passing false does nothing; it does not hide an already shown close view.
		if (isShown) {
			titleView.setLeftClosedView();
		}
	}

	/**
	 * 设置左边背景文件
	 * @param rID
	 */
	public void setLeftViewBackground(int rID) {
		titleView.setLeftViewBackground(rID);
	}
	/**
	 * 设置左边点击事件
	 * @param clickListener
	 */
	public void setLeftViewOnClickListener(View.OnClickListener clickListener) {
		titleView.setLeftViewOnClickListener(clickListener);
	}
	/**
	 * 设置左边点击事件是否显示
	 * @param isShown
	 */
	
	public void setLeftBackViewVisible(boolean isShown) {
		titleView.setLeftViewVisible(isShown);
	}
	/**
	 * 设置标题的内容
	 * @param content
	 */
	public void setCenterViewContent(String content) {
		titleView.setCenterViewContent(content);
	}

	/**
	 * 初始化右边按钮事件
	 * 
	 * @param content
	 */
	public void initRightView(String content) {
		// Only sets the text; click handling must be added separately through
		// `setRightViewOnClickListener`.
		if (!TextUtils.isEmpty(content)) {
			titleView.setRightViewContent(content);
		}
	}
	/**
	 * 设置右边是否可以用
	 * @param enable
	 */

	public void setRightViewEnable(boolean enable) {
		titleView.setRightViewEnable(enable);
	}
	/**
	 * 设置右边事件可以听
	 * @param clickListener
	 */
	public void setRightViewOnClickListener(View.OnClickListener clickListener) {
		titleView.setRightViewOnClickListener(clickListener);
	}
	/**
	 * 设置标题是否显示
	 * @param visibility
	 */
	public void setTitleVisibility(boolean visibility) {
		titleView.setTitleVisibility(visibility);
	}
	/**
	 * 设置右边是否显示
	 * @param visible
	 */
	public void setRightViewVisible(boolean visible){
		titleView.setRightViewVisible(visible);
	}
}
