package com.rendalin.lingtong.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rendalin.lingtong.APPSPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** WelcomeActivity shows the guide on the first start of a version and goes straight to the main screen after. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Each test is a new process on the phone: APPSPManager must not keep the Context of the last one. */
    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(APPSPManager.class, "context", null);
    }

    @Test
    public void firstStartOfTheVersionShowsTheGuideLaterStartsTheMainScreen() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        int versionCode = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;

        assertEquals(LeadPageActivity.class.getName(), nextAfterWelcome(application));
        assertEquals(versionCode, APPSPManager.getAppVersionCode());
        assertEquals(MainViewActivity.class.getName(), nextAfterWelcome(application));
    }

    private static String nextAfterWelcome(Application application) throws InterruptedException {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        long end = System.currentTimeMillis() + 5000;
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("WelcomeActivity started the next screen", intent);
        return intent.getComponent().getClassName();
    }
}
