/*
 * Image with a small hint badge that starts hidden, is shown by setNewHintVisible, and is cleared
 * when a touch gesture ends on the control. initView moves any background set on this layout onto
 * the inner content image.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlezo.zhihuihezi.R;

/**
 * 一个带有新事件提醒的控件
 */
public class NewHintImageView extends LinearLayout {
	private ImageView contentImage;
	private ImageView hintImage;
	private Drawable background;

	public NewHintImageView(Context context) {
		super(context);
		initView(context);
	}

	public NewHintImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		View walkWayView = LayoutInflater.from(context).inflate(R.layout.new_hint_image_view, this);
		contentImage = (ImageView) walkWayView.findViewById(R.id.iv_image);
		hintImage = (ImageView) walkWayView.findViewById(R.id.iv_hint);

		hintImage.setVisibility(GONE);
		// With the attribute constructor, super has already applied an XML background, so it is
		// read here. It is moved onto contentImage so only the image draws it.
		background = getBackground();
		setBackground(null);
		contentImage.setBackground(background);
	}

	public void setNewHintVisible(boolean visible) {
		hintImage.setVisibility(visible?VISIBLE:GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The badge is hidden before the children see the release, so tapping the control clears
		// it.
		if (ev.getAction() == MotionEvent.ACTION_UP){
			hintImage.setVisibility(GONE);
		}

		boolean handled = super.dispatchTouchEvent(ev);
		// Keep the gesture so the release reaches this control even when nothing else takes it.
		return handled || ev.getAction() == MotionEvent.ACTION_DOWN;
	}
}
