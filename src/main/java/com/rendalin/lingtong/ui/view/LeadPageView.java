/*
 * Guide-page panel that inflates view_lead_page into itself and offers setters for its title, body
 * text, image and action button. initView runs in the constructor, so the child references are set
 * before any setter can run. Each setter checks its child for null first, so a layout without that
 * id is skipped silently.
 */
package com.rendalin.lingtong.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;

/**
 * 引导页
 */
@SuppressLint("InflateParams")
public class LeadPageView extends LinearLayout {

	/**
	 * Kept only so initView can inflate the layout.
	 */
	private Context                            context;
	private TextView                         title;
	private TextView                         content;
	private ImageView                        image;
	private Button                           button;

	public LeadPageView(Context context) {
		super(context);

		this.context = context;
		initView();
	}

	private void initView() {
		// Passing this as the root attaches the layout's children to this LinearLayout and returns
		// this, so the lookups below search the inflated tree.
		View title_view = LayoutInflater.from(context).inflate(R.layout.view_lead_page, this);
		title = (TextView) title_view.findViewById(R.id.lead_page_title);
		content = (TextView) title_view.findViewById(R.id.lead_page_content);
		image = (ImageView) title_view.findViewById(R.id.lead_page_image);
		button = (Button) title_view.findViewById(R.id.lead_page_button);
	}

	public void setLeadPageTitle(String title_str) {
		if (title != null) {
			title.setText(title_str);
		}
	}

	public void setLeadPageContent(String content_str) {
		if (content != null) {
			content.setText(content_str);
		}
	}

	public void setLeadPageIconResource(int resId) {
		// 设置指引页穿插图标图片资源
		if (image != null) {
			// Sets the image as the ImageView's background, not its source, so it stretches to the
			// view's bounds.
			image.setBackgroundResource(resId);
		}
	}

	public void setLeadPageOperateButtonVisible(boolean visible, String buttonText) {
		// 设置按钮可见状态
		if (button != null) {
			// GONE also removes the button from layout; the text is set whether or not it is
			// shown.
			button.setVisibility(visible ? View.VISIBLE : View.GONE);
			button.setText(buttonText);
		}
	}

	public void setLeadPageOperateButtonOnClickListener(OnClickListener listener) {
		// 设置按钮点击事件
		if (button != null) {
			button.setOnClickListener(listener);
		}
	}
}
