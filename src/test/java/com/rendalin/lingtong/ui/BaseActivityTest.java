package com.rendalin.lingtong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.EditText;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.App;
import com.rendalin.lingtong.ui.activity.ModifyPasswdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** BaseActivity sets the @ContentView layout, fills @ViewInject fields and wires @OnClick methods. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    @Test
    public void injectedScreenReadsItsFieldsOnClick() {
        // App.init (skipped here: it starts the service) is what normally sets the toast context.
        ReflectionHelpers.setStaticField(App.class, "context", RuntimeEnvironment.getApplication());
        ModifyPasswdActivity activity = Robolectric.buildActivity(ModifyPasswdActivity.class).setup().get();
        EditText oldPassword = activity.findViewById(R.id.et_passwd_old);
        assertSame(oldPassword, ReflectionHelpers.getField(activity, "oldPassword"));
        assertSame(activity, AppManager.getAppManager().currentActivity());

        oldPassword.setText("abc123");
        ((EditText) activity.findViewById(R.id.et_passwd_new)).setText("abc1234");
        ((EditText) activity.findViewById(R.id.et_passwd_again)).setText("abc1235");
        activity.findViewById(R.id.complete).performClick();
        assertEquals(activity.getString(R.string.password_disaffinity_hint), ShadowToast.getTextOfLatestToast());
    }
}
