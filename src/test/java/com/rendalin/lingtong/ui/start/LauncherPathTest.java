package com.rendalin.lingtong.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.App;
import com.rendalin.lingtong.ui.StandinLogin;
import com.rendalin.lingtong.ui.devicestatus.fragment.MplanetFragment;
import com.rendalin.lingtong.ui.fragment.ConnectFragment;
import com.rendalin.lingtong.ui.fragment.LocationFragment;
import com.rendalin.lingtong.ui.fragment.PhotoAlbumFragment;
import com.rendalin.lingtong.ui.fragment.UserFragment;
import com.torneto.service.service.Service;
import com.torneto.service.service.user.UserIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The first start from the launcher, under the real App: Welcome, the guide, then MainViewActivity and its five tabs. */
@RunWith(RobolectricTestRunner.class)
public class LauncherPathTest {

    @Test
    public void launcherLeadsThroughTheGuideToTheFiveTabs() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertNotNull("App.init ran in the app's process", App.getContext());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        assertEquals(WelcomeActivity.class.getName(),
                application.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        assertBound(welcome);

        Intent started = awaitStarted(application);
        assertEquals(LeadPageActivity.class.getName(), started.getComponent().getClassName());
        StandinLogin.idleUntil(welcome::isFinishing); // its worker thread finishes it just after the start
        LeadPageActivity guide = Robolectric.buildActivity(LeadPageActivity.class, started).setup().get();
        assertBound(guide);
        ViewPager pages = guide.findViewById(R.id.lead_page_pager);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pages.getChildCount(); i++) {
            View start = pages.getChildAt(i).findViewById(R.id.lead_page_button);
            if (start.getVisibility() == View.VISIBLE) {
                start.performClick();
            }
        }
        started = shadowOf(application).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class, started).setup().get();
        assertBound(main);
        ViewPager pager = main.findViewById(R.id.main_gridview);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        Class<?>[] fragments = {MplanetFragment.class, PhotoAlbumFragment.class, ConnectFragment.class,
                LocationFragment.class, UserFragment.class};
        int[] buttons = {R.id.main_view_mplanet, R.id.main_view_photo, R.id.main_view_connect, R.id.main_view_record,
                R.id.main_view_user};
        assertEquals(UserIdentity.UNKNOWN, Service.getInstance().getUserIdentity());
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            main.findViewById(buttons[tab]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, pager.getCurrentItem());
            Fragment fragment = tabs.getItem(tab);
            assertEquals(fragments[tab], fragment.getClass());
            assertBound(fragment);
            // Not logged in: the tab is switched and the login screen opened over it.
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        }
        for (Fragment child : tabs.getItem(0).getChildFragmentManager().getFragments()) {
            assertBound(child);
        }
    }

    private static Intent awaitStarted(Application application) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("an activity was started", intent);
        return intent;
    }

    /** Every @ViewInject field of the screen (and its superclasses) found its view. */
    private static void assertBound(Object screen) throws IllegalAccessException {
        for (Class<?> type = screen.getClass(); !type.getName().startsWith("android."); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(ViewInject.class)) {
                    field.setAccessible(true);
                    assertNotNull(type.getSimpleName() + "." + field.getName(), field.get(screen));
                }
            }
        }
    }
}
