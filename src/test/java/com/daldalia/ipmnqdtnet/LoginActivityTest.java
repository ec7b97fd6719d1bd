/*
 * Checks the login screen without any server: its first state and theme, the jump to MainActivity
 * when already logged in, that the auto-login choice persists into a newly opened screen, that the
 * labels beside the boxes toggle them, the input checks with their toasts, and the buttons to the
 * register and forgot screens.
 */
package com.daldalia.ipmnqdtnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.daldalia.ipmnqdtnet.activity.ForgotActivity;
import com.daldalia.ipmnqdtnet.activity.LoginActivity;
import com.daldalia.ipmnqdtnet.activity.MainActivity;
import com.daldalia.ipmnqdtnet.activity.RegisterActivity;
import com.daldalia.ipmnqdtnet.util.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    @Test
    public void startsWithTheLoginFormInTheAppCompatTheme() {
        LoginActivity activity = open();
        // The screen must run on AppController, since the other tests read login results from that
        // object.
        assertSame(controller, activity.getApplication());
        // Not null only when the theme provides an AppCompat action bar.
        assertNotNull(activity.getSupportActionBar());
        assertEquals("登  录", text(activity.findViewById(R.id.btnlogin)));
        assertFalse(activity.isFinishing());
        // Off in a fresh test, since nothing has been stored yet.
        assertFalse(((CheckBox) activity.findViewById(R.id.autologinbtn)).isChecked());
    }

    @Test
    public void loggedInUserGoesToMainActivity() {
        // Set before open(), so the check happens during the screen's start-up.
        controller.setLoggedIn(true);
        LoginActivity activity = open();
        assertTrue(started(activity, MainActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoLoginChoiceIsKeptAndLabelsTickTheirBoxes() {
        LoginActivity activity = open();
        activity.findViewById(R.id.textViewauto).performClick();
        assertTrue(SettingsHelper.isAutoLogin());
        // A second screen reads the stored choice at start-up, proving it was saved and not only
        // shown.
        assertTrue(((CheckBox) open().findViewById(R.id.autologinbtn)).isChecked());
        activity.findViewById(R.id.textViewauto).performClick();
        assertFalse(SettingsHelper.isAutoLogin());
        assertFalse(((CheckBox) open().findViewById(R.id.autologinbtn)).isChecked());

        CheckBox remember = activity.findViewById(R.id.rememberpwd);
        activity.findViewById(R.id.textViewremember).performClick();
        assertTrue(remember.isChecked());
        activity.findViewById(R.id.textViewremember).performClick();
        assertFalse(remember.isChecked());
    }

    @Test
    public void loginNeedsTheAgreementAndBothFields() {
        LoginActivity activity = open();
        activity.findViewById(R.id.btnlogin).performClick();
        // The agreement comes first: this bare click also has empty fields, yet the toast is the
        // agreement one.
        assertEquals("请阅读并同意《用户协议和隐私政策》", ShadowToast.getTextOfLatestToast());
        // Agreement ticked but password empty, so the empty-field toast follows.
        login(activity, "test01", "", false);
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("登  录", text(activity.findViewById(R.id.btnlogin)));
    }

    @Test
    public void registerAndForgotOpenTheirScreens() {
        LoginActivity activity = open();
        activity.findViewById(R.id.btnreg).performClick();
        assertTrue(started(activity, RegisterActivity.class));
        activity.findViewById(R.id.btnpass).performClick();
        assertTrue(started(activity, ForgotActivity.class));
    }
}
