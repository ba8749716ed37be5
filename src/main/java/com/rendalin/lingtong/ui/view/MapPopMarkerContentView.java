/*
 * Content for a map marker pop-up: one sentence built from a fixed prefix, the given nickname and
 * a fixed suffix, with the nickname styled apart. The constructor uses initView, which builds a
 * SpannableString and sets color and size spans by character offsets. initViewWithString is a
 * deprecated HTML-based variant that the constructor does not call.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneto.service.util.DeviceUtils;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.ScreenUtils;

public class MapPopMarkerContentView extends LinearLayout {

    public MapPopMarkerContentView(Context context, String nickName) {
        super(context);
        initView(context, nickName);
    }

    @Deprecated
    protected void initViewWithString(Context context, String nickName) {
        View markerView = LayoutInflater.from(context).inflate(R.layout.item_map_pop_marker_view, this);
        TextView tv_nickname = (TextView) markerView.findViewById(R.id.tv_marker_content);
        // Caps the text width at the screen width minus 115 pixels so the pop-up wraps within the
        // screen.
        tv_nickname.setWidth(ScreenUtils.getScreenWidth(context) - 115);
        // Wraps the prefix, nickname and suffix in font tags, and Html.fromHtml below turns the
        // markup into styled text.
        String text_content = "<font color= " + getResources().getColor(R.color.level_five_text_color) + "size = 16sp > 设备正在 </font>" + "<font color=" +
                getResources().getColor(R.color.level_one_text_color) + " size = 18sp>" + nickName + "</font> " + "<font color=" +
                getResources().getColor(R.color.grey_mark) + "size = 16sp > 附近守护您的爱车 </font>";
        tv_nickname.setText(Html.fromHtml(text_content));
    }

    private void initView(Context context, String nickName) {
        View markerView = LayoutInflater.from(context).inflate(R.layout.item_map_pop_marker_view, this);
        TextView tv_nickname = (TextView) markerView.findViewById(R.id.tv_marker_content);
        // A null nickname becomes the text "null" through string concatenation.
        String text_content = "设备正在" + nickName + "附近守护您的爱车";
        SpannableString ss = new SpannableString(text_content);
        ForegroundColorSpan firstSpan = new ForegroundColorSpan(getResources().getColor(R.color.level_five_text_color));
        ForegroundColorSpan secondSpan = new ForegroundColorSpan(getResources().getColor(R.color.level_one_text_color));
        // The suffix reuses the prefix color, so only the nickname stands out in color.
        ForegroundColorSpan thirdSpan = new ForegroundColorSpan(getResources().getColor(R.color.level_five_text_color));
        // 前缀 "设备正在" 占4个字符，后缀 "附近守护您的爱车" 占8个字符
        ss.setSpan(firstSpan, 0, 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The nickname span runs from offset 4 to length minus 8. Example: a 5-character nickname
        // gives length 17, so 4 to 9, and the suffix spans 9 to 17. An empty nickname gives an
        // empty span from 4 to 4.
        ss.setSpan(secondSpan, 4, ss.length() - 8, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(thirdSpan, ss.length() - 8, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An AbsoluteSizeSpan built from a single int takes pixels, so each size is converted from
        // dp first.
        AbsoluteSizeSpan firstSizeSpan = new AbsoluteSizeSpan(DeviceUtils.dip2px(context,16));
        ss.setSpan(firstSizeSpan, 0, 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The nickname is drawn at 17 against 16 for the prefix and suffix.
        AbsoluteSizeSpan secondSizeSpan = new AbsoluteSizeSpan(DeviceUtils.dip2px(context,17));
        ss.setSpan(secondSizeSpan, 4, ss.length() - 8, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan thirdSizeSpan = new AbsoluteSizeSpan(DeviceUtils.dip2px(context,16));
        ss.setSpan(thirdSizeSpan, ss.length() - 8, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The width here is screen width minus 100, slightly wider than the deprecated variant.
        tv_nickname.setWidth(ScreenUtils.getScreenWidth(context) - 100);
        // append adds to any text the inflated TextView already holds instead of replacing it.
        tv_nickname.append(ss);
    }
}
