package com.rendalin.lingtong.ui.util.citylist;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The city list is ordered by the pinyin first letter of each name, "#" last, ties kept in order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndexBarTest {

    @Test
    public void sourceDataIsSortedByPinyinFirstLetter() {
        List<CityBean> cities = new ArrayList<CityBean>();
        for (String name : new String[]{"上海", "3号城", "北京", "安徽", "Baoding"}) {
            CityBean bean = new CityBean();
            bean.setCity(name);
            cities.add(bean);
        }

        new IndexBar(RuntimeEnvironment.getApplication(), null).setNeedRealIndex(true).setmSourceDatas(cities);

        StringBuilder order = new StringBuilder();
        for (CityBean bean : cities) {
            order.append(bean.getBaseIndexTag()).append(bean.getCity()).append(' ');
        }
        assertEquals("A安徽 B北京 BBaoding S上海 #3号城 ", order.toString());
    }
}
