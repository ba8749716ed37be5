/*
 * Segment control inflated from common_ui_segment_control, holding left, middle and right radio
 * buttons. Every constructor inflates it the same way. setBtnTv(String, String) shows the left and
 * right buttons and hides the middle one, and setMidBtnTv does the opposite, so the control is
 * either in a two-button form or a one-button form. The getters return the buttons themselves.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.fenlezo.zhihuihezi.R;

/**
 * 自定义UISegmentControl
 * 
 */
public class UISegmentControl extends LinearLayout
{
	private RadioButton btn_left;
	private RadioButton btn_mid;
	private RadioButton btn_right;

	public UISegmentControl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public UISegmentControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public UISegmentControl(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.common_ui_segment_control, this);
		btn_left = (RadioButton) findViewById(R.id.segment_control_left);
		btn_right = (RadioButton) findViewById(R.id.segment_control_right);
		btn_mid = (RadioButton) findViewById(R.id.segment_control_mid);
	}

	public void setBtnTv(String leftText, String rightText)
	{
		btn_left.setText(leftText);
		btn_right.setText(rightText);
		btn_right.setVisibility(View.VISIBLE);
		btn_left.setVisibility(View.VISIBLE);
		btn_mid.setVisibility(View.GONE);
	}
	public void setMidBtnTv(String midText)
	{
		btn_right.setVisibility(View.GONE);
		btn_left.setVisibility(View.GONE);
		btn_mid.setText(midText);
		btn_mid.setVisibility(View.VISIBLE);

	}
	public void setBtnTv(int leftTextId, int rightTextId)
	{
		// Sets text from string resource ids but leaves visibility as it is, unlike the String
		// overload.
		btn_left.setText(leftTextId);
		btn_right.setText(rightTextId);
	}

	public RadioButton getBtnLeft()
	{
		return btn_left;
	}

	public RadioButton getBtnRight()
	{
		return btn_right;
	}

	public RadioButton getBtnMid(){
		return btn_mid;
	}
}
