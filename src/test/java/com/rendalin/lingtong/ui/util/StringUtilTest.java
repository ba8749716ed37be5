package com.rendalin.lingtong.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The input rules LoginActivity and RegisterActivity check before they send anything. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilTest {

    @Before
    public void setUp() {
        // App.init (skipped here: it starts the service) is what normally sets the toast context.
        ReflectionHelpers.setStaticField(App.class, "context", RuntimeEnvironment.getApplication());
    }

    @Test
    public void phoneNumberIsElevenDigitsStartingWithOne() {
        assertTrue(StringUtil.isPhoneCorrect("13812345678", true));
        assertFalse(StringUtil.isPhoneCorrect("1381234567", false));
        assertFalse(StringUtil.isPhoneCorrect("23812345678", false));
        assertFalse(StringUtil.isPhoneCorrect("1381234567a", true));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(StringUtil.isPhoneCorrect("", true));
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordIsSixToTwelveCharactersWithoutSpaces() {
        assertTrue(StringUtil.isPasswd("abc123", true));
        assertTrue(StringUtil.isPasswd("Ab#456789012", true));
        assertFalse(StringUtil.isPasswd("12345", false));
        assertFalse(StringUtil.isPasswd("Ab#4567890123", false));
        assertFalse(StringUtil.isPasswd("abc 123", true));
        assertEquals("密码为6-12位字母、数字或符号", ShadowToast.getTextOfLatestToast());
        assertFalse(StringUtil.isPasswd("", true));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountMustNotBeEmpty() {
        assertTrue(StringUtil.isAccount("13812345678"));
        assertFalse(StringUtil.isAccount(""));
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bothPasswordsMustBeTheSame() {
        assertTrue(StringUtil.isSamePassowrd("abc123", "abc123"));
        assertFalse(StringUtil.isSamePassowrd("abc123", "abc124"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_disaffinity_hint),
                ShadowToast.getTextOfLatestToast());
    }
}
