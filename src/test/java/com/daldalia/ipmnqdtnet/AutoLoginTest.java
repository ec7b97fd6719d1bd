/*
 * Checks the timed auto-login of LoginActivity with a user already remembered in the default
 * shared preferences. With auto-login on, the button counts down and at the end logs in and opens
 * SplashActivity, or, with the agreement unticked, shows the agreement toast; with auto-login off,
 * nothing happens.
 */
package com.daldalia.ipmnqdtnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.CheckBox;

import com.daldalia.ipmnqdtnet.activity.LoginActivity;
import com.daldalia.ipmnqdtnet.activity.SplashActivity;
import com.daldalia.ipmnqdtnet.util.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest extends AppTestBase {

    @Before
    public void rememberUser() {
        // The remembered password is Base64-encoded with flag 0, Base64.DEFAULT.
        PreferenceManager.getDefaultSharedPreferences(controller).edit().putBoolean("rememberpwd", true)
                .putString("username", "test01").putString("password", Base64.encodeToString("pass01".getBytes(), 0)).apply();
    }

    @Test
    public void countdownLogsTheRememberedUserIn() throws Exception {
        serve(StubServer.MAIN_PORT);
        SettingsHelper.setAutoLogin(true);
        LoginActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.lagreementcheck)).setChecked(true);
        // After 1 s the label shows the countdown; 5 s more let it end and press the button.
        idleFor(1000);
        assertTrue(text(activity.findViewById(R.id.btnlogin)).startsWith("自动登录 ("));
        idleFor(5000);
        waitUntil(activity::isFinishing);
        assertTrue(started(activity, SplashActivity.class));
    }

    @Test
    public void countdownWithoutTheAgreementShowsItsToast() {
        SettingsHelper.setAutoLogin(true);
        LoginActivity activity = open();
        // 6 s reaches the countdown's end, whose click meets the unticked agreement box.
        idleFor(6000);
        assertEquals("请阅读并同意《用户协议和隐私政策》", ShadowToast.getTextOfLatestToast());
        assertEquals("登  录", text(activity.findViewById(R.id.btnlogin)));
    }

    @Test
    public void noCountdownWhenAutoLoginIsOff() {
        LoginActivity activity = open();
        // Longer than the 6 s that ends a countdown above, so no toast here means no countdown
        // ran.
        idleFor(7000);
        assertEquals("登  录", text(activity.findViewById(R.id.btnlogin)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
