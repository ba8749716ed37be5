package com.rendalin.lingtong.ui.util.citylist;

import com.rendalin.lingtong.ui.util.DigitUtil;

/**
 * 城市列表项。索引字母是城市名首字的拼音首字母，不是字母的归入 "#"。
 * 按索引字母排序，"#" 排在 Z 之后，同一字母内保持原顺序。
 */
public class CityBean implements Comparable<CityBean> {

    private String city;
    private String baseIndexTag = "#";

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
        this.baseIndexTag = DigitUtil.getPinYinFirst(city);
    }

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    @Override
    public int compareTo(CityBean another) {
        if (baseIndexTag.equals(another.baseIndexTag)) {
            return 0;
        }
        if ("#".equals(baseIndexTag)) {
            return 1;
        }
        if ("#".equals(another.baseIndexTag)) {
            return -1;
        }
        return baseIndexTag.compareTo(another.baseIndexTag);
    }
}
