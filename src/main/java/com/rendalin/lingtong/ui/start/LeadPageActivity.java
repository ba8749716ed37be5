package com.rendalin.lingtong.ui.start;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.view.LeadPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The first-run guide: a few LeadPageViews to swipe through, the last with a start button. Opened
 * by WelcomeActivity on the first start of a new version it then goes on to MainViewActivity;
 * opened again from AboutMplanetActivity (extra "accessType" 1) it only closes.
 */
@ContentView(R.layout.activity_lead_page)
public class LeadPageActivity extends BaseActivity {

    private static final int ACCESS_FROM_ABOUT = 1;

    private static final int[] TITLES = {R.string.lead_page_title_device, R.string.lead_page_title_rail,
            R.string.lead_page_title_connect};
    private static final int[] CONTENTS = {R.string.lead_page_content_device, R.string.lead_page_content_rail,
            R.string.lead_page_content_connect};
    private static final int[] ICONS = {R.drawable.lead_page_icon_device, R.drawable.lead_page_icon_rail,
            R.drawable.lead_page_icon_connect};

    @ViewInject(R.id.lead_page_pager)
    private ViewPager viewPager;

    private int accessType;

    @Override
    public void init() {
        accessType = getIntent().getIntExtra("accessType", 0);
        final List<View> pages = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            LeadPageView page = new LeadPageView(this);
            page.setLeadPageTitle(getResources().getString(TITLES[i]));
            page.setLeadPageContent(getResources().getString(CONTENTS[i]));
            page.setLeadPageIconResource(ICONS[i]);
            page.setLeadPageOperateButtonVisible(i == TITLES.length - 1, getResources().getString(R.string.lead_page_start));
            page.setLeadPageOperateButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishLeadPage();
                }
            });
            pages.add(page);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private void finishLeadPage() {
        if (accessType != ACCESS_FROM_ABOUT) {
            startActivity(new Intent(this, MainViewActivity.class));
        }
        finish();
    }
}
