/*
 * Formats work-time and fuel figures, which arrive as strings, into Android TextViews, and writes
 * "--" or empty text when data is missing. The work-time methods divide their value by 3600 to get
 * hours and by 60 (mod 60) to get minutes, and join the parts with localized unit strings. The
 * stop-time method reads its value as minutes instead. Fuel values get an "L" suffix, and the
 * average divides fuel by hours. Coordinates are turned into an address through Baidu reverse
 * geocoding, which updates the view later in a callback. All parsing goes through helpers that
 * return 0 on bad input.
 */
package com.rendalin.lingtong.ui.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenlezo.zhihuihezi.R;

import java.math.BigDecimal;

public class CalculateWorkTimeAndOilConsumption {

    private final String TAG = "CalculateWorkTimeAndOilConsumption";
    /**
     * Lazily created shared instance returned by getInstance; the class holds no other state, so
     * the public constructor gives an equivalent object.
     */
    private static CalculateWorkTimeAndOilConsumption calculateWorkTimeAndOilConsumption;

    public CalculateWorkTimeAndOilConsumption() {
        super();
    }

    public static CalculateWorkTimeAndOilConsumption getInstance() {
        if (calculateWorkTimeAndOilConsumption == null) {
            calculateWorkTimeAndOilConsumption = new CalculateWorkTimeAndOilConsumption();
        }
        return calculateWorkTimeAndOilConsumption;
    }

    /**
     * 设置单个view设置不同文字大小
     *
     * @param context
     * @param textView
     * @param timeString
     */
    public void setDifferentTimeTextSize(Context context, TextView textView, String timeString) {
        if (textView != null && context != null) {
            if (timeString != null && !timeString.isEmpty()) {
                // Seconds are split into whole hours and leftover minutes, and any leftover
                // seconds are dropped. For example, 3725 gives 3725/60/60 = 1 hour and
                // (3725/60)%60 = 62%60 = 2 minutes.
                int time = getIntFromString(timeString);
                SpannableStringBuilder sp1 = new SpannableStringBuilder("" + time / 60 / 60);
                SpannableStringBuilder sp2 = new SpannableStringBuilder(context.getString(R.string.rail_hour_));
                SpannableStringBuilder sp3 = new SpannableStringBuilder("" + (time / 60) % 60);
                SpannableStringBuilder sp4 = new SpannableStringBuilder(context.getString(R.string.rail_min));
                // The second argument true makes the sizes dip, not pixels. The numbers are drawn
                // at 18 and the unit labels at 14, and each span covers only its own builder
                // before the builders are appended.
                sp1.setSpan(new AbsoluteSizeSpan(18, true), 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp2.setSpan(new AbsoluteSizeSpan(14, true), 0, sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp3.setSpan(new AbsoluteSizeSpan(18, true), 0, sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp4.setSpan(new AbsoluteSizeSpan(14, true), 0, sp4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(sp1.append(sp2).append(sp3).append(sp4));
            } else {
                textView.setText("--");
            }
        }
    }

    /**
     * 设置单个view设置不同文字大小
     *
     * @param textView
     * @param oil
     */
    public void setDifferentOilTextSize(TextView textView, String oil) {
        if (textView != null) {
            if (oil != null && !oil.isEmpty()) {
                SpannableStringBuilder sp1 = new SpannableStringBuilder(oil + "L");
                // The span end of length()-1 covers only the value digits, so the appended "L"
                // alone gets the smaller 14 size. An oil string with text but no digits still
                // passes the isEmpty check.
                sp1.setSpan(new AbsoluteSizeSpan(18, true), 0, sp1.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp1.setSpan(new AbsoluteSizeSpan(14, true), sp1.length() - 1, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(sp1);
            } else {
                textView.setText("--");
            }
        }
    }

    /**
     * 设置油耗TextView的内容
     *
     * @param textView
     * @param oilString
     * @param timeString
     */
    public void setAverageOilTextView(TextView textView, String oilString, String timeString) {
        if (textView != null) {
            // The average needs both values. If either is null or empty, the view shows "--"
            // instead.
            if (oilString != null && !oilString.isEmpty() && timeString != null && !timeString.isEmpty()) {
                double time = getDoubleFromString(timeString);
                // A time of 0 also covers unparsable input, because getDoubleFromString returns 0
                // for it. The check stops a division by zero that would give Infinity or NaN.
                if (time == 0) {
                    // no work time, average cannot be computed
                    textView.setText("--");
                    return;
                }
                // Fuel per hour. For example, oil "12.5" and time "7200" give 12.5 / 2 = 6.25.
                double average = getDoubleFromString(oilString) / ((time / 60) / 60);
                // Rounds half-up to two decimals. new BigDecimal(double) takes the exact binary
                // value of the double, and the result is turned back into a double. As a result,
                // 6.0 later prints as "6.0L", not "6L".
                average = new BigDecimal(average).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                setDifferentOilTextSize(textView, average + "");
            } else {
                textView.setText("--");
            }
        }
    }

    /**
     * 设置计算总工作时间的方法
     *
     * @param context
     * @param textView
     * @param timeString
     */
    public void setTotalWorkTimeTextView(Context context, TextView textView, String timeString) {
        if (context != null && textView != null) {
            if (timeString != null && !timeString.isEmpty()) {
                int time = getIntFromString(timeString);
                // Same hours and minutes split as setDifferentTimeTextSize, but as plain text with
                // no size spans.
                textView.setText(time / 60 / 60 + context.getString(R.string.rail_hour_) + (time / 60) % 60 + context.getString(R.string.rail_min));
            } else {
                textView.setText("--");
            }
        }
    }

    /**
     * 设置总的油耗TextView的内容
     *
     * @param textView
     * @param oilString
     */
    public void setTotalOilTextView(TextView textView, String oilString) {
        if (textView != null) {
            if (oilString != null && !oilString.isEmpty()) {
                textView.setText(oilString + "L");
            } else {
                textView.setText("--");
            }
        }
    }

    /**
     * 设置textView为--
     *
     * @param textView
     */
    public void setTextEmpty(TextView textView) {
        if (textView != null) {
            textView.setText("--");
        }
    }

    /**
     * 设置textview的内容，一般是用于时间，里程等等一个textView显示一个数据的textView
     *
     * @param textview
     * @param text
     */
    public void setTextViewContent(TextView textview, String text) {
        if (textview != null) {
            if (text != null && !text.isEmpty()) {
                textview.setText(text);
            } else {
                // Missing text clears the view here rather than showing "--", unlike the fuel and
                // time setters above.
                textview.setText("");
            }
        }
    }

    /**
     * 设置textview的内容，一般是用于时间，里程等等一个textView显示一个数据的textView
     *
     * @param textview
     * @param text
     */
    public void setTextViewContent(TextView textview, String labeltext, String text) {
        // Four cases: label plus text, label alone when text is missing, text alone when the label
        // is missing, and empty when both are missing.
        if (textview != null) {
            if (labeltext != null && !labeltext.isEmpty()) {
                if (text != null && !text.isEmpty()) {
                    textview.setText("" + labeltext + text);
                } else {
                    textview.setText(labeltext);
                }
            } else {
                if (text != null && !text.isEmpty()) {
                    textview.setText("" + text);
                } else {
                    textview.setText("");
                }
            }
        }
    }

    /**
     * 设置textview的内容，一般是用于时间，里程等等一个textView显示一个数据的textView
     *
     * @param textview
     * @param text
     */
    public void setOilTextViewContent(TextView textview, String labeltext, String text) {
        if (textview != null) {
            if (labeltext != null && !labeltext.isEmpty()) {
                if (text != null && !text.isEmpty()) {
                    // The "L" suffix is added only when a value is present. A label with no value
                    // is shown bare.
                    textview.setText("" + labeltext + text + "L");
                } else {
                    textview.setText(labeltext);
                }
            } else {
                if (text != null && !text.isEmpty()) {
                    textview.setText("" + text + "L");
                } else {
                    textview.setText("");
                }
            }
        }
    }

    /**
     * 设置textview的内容，一般是用于时间，里程等等一个textView显示一个数据的textView
     *
     * @param textview
     * @param text
     */
    public void setTimeByMinuteTextViewContent(Context context, TextView textview, String labeltext, String text) {
        if (textview != null && context != null) {
            if (labeltext != null && !labeltext.isEmpty()) {
                if (text != null && !text.isEmpty()) {
                    //设置停靠时间片要从分钟变换为时分样子
                    textview.setText("" + labeltext + getTimeFromMinute(context, text));
                } else {
                    textview.setText(labeltext);
                }
            } else {
                if (text != null && !text.isEmpty()) {
                    //设置停靠时间片要从分钟变换为时分样子
                    textview.setText(getTimeFromMinute(context, text));
                } else {
                    textview.setText("");
                }
            }
        }
    }

    /**
     * 设置textview的内容，一般是用于地方，因为string本事是longString
     *
     */
    public void setLocationTextViewContent(TextView textview, String labeltext, long latString, long lonString) {
        // The label is passed on as it is, or as "" when null or empty, so that getLocation can
        // prefix it to the address without printing "null".
        if (textview != null) {
            if (labeltext != null && !labeltext.isEmpty()) {
                getLocation(textview, labeltext, latString, lonString);
            } else {
                getLocation(textview, "", latString, lonString);

            }

        }
    }

    /**
     * 发送位置编码
     *
     * @param latString
     * @param lonString
     */
    private void getLocation(final TextView textView, final String label, long latString, long lonString) {
        // Coordinates are integers in millionths of a degree. A value of -1 in either coordinate,
        // or a latitude of exactly 0, is treated as no position and shows "无" at once without a
        // lookup.
        if (-1 != latString && -1 != lonString && 0 != latString) {

            // A new GeoCoder is made for every call. It is destroyed either in the result callback
            // or straight away if the request is not started, so each instance is released on one
            // path only.
            final GeoCoder codeOfGeography = GeoCoder.newInstance();
            // For example, 39904200 becomes 39.9042. The pair is passed through RailMapUtil's
            // gpsLatLngTransForm before it is used for the lookup.
            LatLng latLng = RailMapUtil.getInstance().gpsLatLngTransForm(new LatLng((latString / 1000000.0), lonString / 1000000.0));
            OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    // The callback runs later, after getLocation has returned. The label is
                    // written first, so the view shows at least the label even before the address
                    // is added.
                    textView.setText(label);
                    if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR && textView != null) {
                            textView.setText(label + reverseGeoCodeResult.getAddress());
                        }
                    } else {
                        // A null result or any error code replaces the whole text, label included,
                        // with "无".
                        textView.setText("无");
                    }
                    codeOfGeography.destroy();
                }

                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }
            };
            codeOfGeography.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);
            ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(latLng);
            // reverseGeoCode returns false when the request is not issued. No callback will come
            // in that case, so the coder is destroyed here instead.
            if (!codeOfGeography.reverseGeoCode(reverseGeoCodeOption)) {
                codeOfGeography.destroy();
            }
        } else {
            // This branch writes to textView without a null check. Callers reach it through
            // setLocationTextViewContent, which has already checked the view.
            textView.setText("无");
        }
    }

    /**
     * 停靠时间片段的显示问题，因为我们接口返回的是总区多少分钟，因此要把这个分钟换成时分
     *
     * @param context
     * @param timeString
     * @return
     */
    private String getTimeFromMinute(Context context, String timeString) {
        String result = "";
        if (context != null) {
            int time = getIntFromString(timeString);
            // For example, "135" minutes gives 135/60 = 2 hours and 135%60 = 15 minutes.
            // Unparsable input becomes 0, which shows as 0 hours and 0 minutes.
            result = (time / 60) + context.getString(R.string.rail_hour_) + time % 60 + context.getString(R.string.rail_min);
        }
        return result;
    }

    /**
     * String转换成Int的方法
     *
     * @param string
     * @return
     */
    public int getIntFromString(String string) {
        int timeResult = 0;
        // TextUtils.isEmpty returns true for null as well as for "", so the null check below is
        // always true by the time it is reached.
        if (TextUtils.isEmpty(string)) {
            return timeResult;
        }
        if (string != null) {
            try {
                // Accepts whole numbers only. A decimal such as "12.5", any non-numeric text, and
                // values beyond the int range all throw, the exception is swallowed, and the
                // method returns 0.
                timeResult = Integer.parseInt(string);
            } catch (Exception e) {

            }
        }
        return timeResult;
    }

    /**
     * String转换成double的方法
     *
     * @param string
     * @return
     */
    public double getDoubleFromString(String string) {
        double timeResult = 0;
        if (string != null) {
            try {
                // An empty string also throws NumberFormatException here and ends up as 0. Strings
                // such as "NaN" or "Infinity" parse as those values.
                timeResult = Double.parseDouble(string);
            } catch (Exception e) {

            }
        }
        return timeResult;
    }

    /**
     * String转换成long的方法
     *
     * @param time
     * @return
     */
    public long getLongFromString(String time) {
        long timeResult = 0;
        if (time != null) {
            try {
                // Works like getIntFromString but with the long range. Empty, null, decimal or
                // out-of-range input all give 0.
                timeResult = Long.parseLong(time);
            } catch (Exception e) {

            }
        }
        return timeResult;
    }
}
