package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings screens' on/off toggle. Only a tap by the user reaches the OnSwitchChangeListener;
 * setSwitchStatus changes the state silently (used to show values read from the server).
 */
public class SwitchView extends SwitchButton {
    private OnSwitchChangeListener onSwitchChangeListener;

    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean open);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void toggle() {
        super.toggle();
        if (onSwitchChangeListener != null) {
            onSwitchChangeListener.onSwitchChanged(isChecked());
        }
    }

    public boolean getSwitchStatus() {
        return isChecked();
    }

    public void setSwitchStatus(boolean open) {
        setChecked(open);
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener onSwitchChangeListener) {
        this.onSwitchChangeListener = onSwitchChangeListener;
    }
}
