/*
 * Radio button whose text grows by 2 px when checked and shrinks by 2 px when unchecked, relative
 * to whatever size it has at that moment.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * 功能：radio选中时字体变大
 */
public class SelectedBiggerRadioButton extends RadioButton{

    /**
     * This constructor installs no listener, so buttons created this way keep a fixed text size.
     */
    public SelectedBiggerRadioButton(Context context) {
        super(context);
    }

    public SelectedBiggerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SelectedBiggerRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    private void init(AttributeSet attrs) {
        // Setting another OnCheckedChangeListener later replaces this one and stops the resizing;
        // e.g. 30 px becomes 32 when checked and 30 again when unchecked.
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            float size = isChecked?getTextSize()+2:getTextSize()-2;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
          }
        });
    }
}
