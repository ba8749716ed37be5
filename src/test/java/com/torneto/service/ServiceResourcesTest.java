package com.torneto.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The service layer's hand-written R must name the same resources as the generated app R. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceResourcesTest {
    @Test
    public void handWrittenIdsResolveToTheAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(com.fenlezo.zhihuihezi.R.string.sdk_term_offline, R.string.sdk_term_offline);
        assertEquals(context.getResources().getIdentifier("sdk_term_offline", "string", context.getPackageName()),
                R.string.sdk_term_offline);
        assertEquals(context.getString(com.fenlezo.zhihuihezi.R.string.upgrade_pkg_download_failed),
                context.getString(R.string.upgrade_pkg_download_failed));
    }
}
