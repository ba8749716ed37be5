/*
 * Map marker pop-up for a rail device location: inflates item_rail_device_location, shows the
 * message, and keeps the hint view only when outOfRail is true.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;

public class MapPopMarkerContentView4Rail extends LinearLayout {

    public MapPopMarkerContentView4Rail(Context context,String message,boolean outOfRail) {
        super(context);
        initView(context, message,outOfRail);
    }


    private void initView(Context context, String message,boolean outOfRail) {
        View markerView = LayoutInflater.from(context).inflate(R.layout.item_rail_device_location, this);
        // Inside the rail the hint is set to GONE, so it takes no space in the pop-up.
        if(!outOfRail){
            markerView.findViewById(R.id.tv_marker_hint).setVisibility(GONE);
        }
        TextView tv_marker_content = (TextView) markerView.findViewById(R.id.tv_marker_content);
        tv_marker_content.setText(message);
    }
}
