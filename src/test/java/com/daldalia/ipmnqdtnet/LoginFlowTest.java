/*
 * Runs the whole login against stub servers on the loopback: configuration from the main server
 * or, when it is down, from the backup, then the login request itself. Covered are success with
 * saved or cleared credentials, each failure toast, the update dialog, the dialog that lets a user
 * force the login, and the agreement link that also refreshes the configuration. Success is judged
 * by the screen finishing, SplashActivity starting and AppController holding the server's values.
 */
package com.daldalia.ipmnqdtnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.daldalia.ipmnqdtnet.activity.AgreementActivity;
import com.daldalia.ipmnqdtnet.activity.LoginActivity;
import com.daldalia.ipmnqdtnet.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends AppTestBase {

    // Logs test01 in, then opens the screen anew as after a restart of the app
    LoginActivity reopenAfterLogin(LoginActivity activity, boolean remember) throws InterruptedException {
        login(activity, "test01", "pass01", remember);
        waitUntil(activity::isFinishing);
        // Without this reset, open() would find a logged-in user and leave at once for
        // MainActivity.
        controller.setLoggedIn(false);
        return open();
    }

    @Test
    public void rememberedLoginTakesTheMainConfigurationAndOpensSplash() throws Exception {
        serve(StubServer.MAIN_PORT);
        LoginActivity activity = open();
        login(activity, "test01", "pass01", true);
        waitUntil(activity::isFinishing);
        assertTrue(started(activity, SplashActivity.class));
        assertTrue(controller.isLoggedIn());
        // The stub gives its own host and port as every domain name, so this shows which server
        // answered.
        assertEquals("127.0.0.1:18080", controller.getSysDomainName());
        assertEquals("http://127.0.0.1:18080/update.apk", controller.getDownloadUrl());
        // Both come from the test01 line of the stub's users file.
        assertEquals("30天", controller.remainStr);
        assertEquals("2026-12-01 08:00:00", controller.lineUpdateTime);

        controller.setLoggedIn(false);
        LoginActivity again = open();
        // A new screen refills the form from what the remembered login saved.
        assertEquals("test01", text(again.findViewById(R.id.uname)));
        assertEquals("pass01", text(again.findViewById(R.id.upass)));
        assertTrue(((CheckBox) again.findViewById(R.id.rememberpwd)).isChecked());
    }

    @Test
    public void loginWithoutRememberClearsTheSavedPassword() throws Exception {
        serve(StubServer.MAIN_PORT);
        // The inner call logs in with remember on, the outer with it off; the third screen shows
        // that the second login wiped the saved username.
        LoginActivity third = reopenAfterLogin(reopenAfterLogin(open(), true), false);
        assertEquals("", text(third.findViewById(R.id.uname)));
        assertFalse(((CheckBox) third.findViewById(R.id.rememberpwd)).isChecked());
    }

    @Test
    public void backupServerAnswersWhenTheMainOneIsDown() throws Exception {
        // Only the backup port is served, so the main configuration request fails and the backup
        // answers.
        serve(StubServer.BACKUP_PORT);
        LoginActivity activity = open();
        login(activity, "test01", "pass01", false);
        waitUntil(() -> toastIs("网络节点故障，正在登录其它节点..."));
        waitUntil(activity::isFinishing);
        assertEquals("127.0.0.1:18081", controller.getSysDomainName());
    }

    @Test
    public void bothServersDownResetsTheButton() throws Exception {
        // No server runs, so both configuration requests fail.
        LoginActivity activity = open();
        login(activity, "test01", "pass01", false);
        waitUntil(() -> toastIs("网络故障，请稍后再试."));
        assertEquals("登  录", text(activity.findViewById(R.id.btnlogin)));
        assertFalse(controller.isLoggedIn());
    }

    @Test
    public void wrongCheckcodeIsAnIllegalConnection() throws Exception {
        // A checkcode other than the one sent makes each stub's configuration reply id error,
        // whichever port answers.
        serve(StubServer.MAIN_PORT).checkcode = "other";
        serve(StubServer.BACKUP_PORT).checkcode = "other";
        LoginActivity activity = open();
        login(activity, "test01", "pass01", false);
        waitUntil(() -> toastIs("非法连接已经记录") && text(activity.findViewById(R.id.btnlogin)).equals("登  录"));
        assertFalse(controller.isLoggedIn());
    }

    @Test
    public void wrongPasswordUnknownUserAndLoginServerDownGiveTheirToasts() throws Exception {
        StubServer main = serve(StubServer.MAIN_PORT);
        LoginActivity activity = open();
        login(activity, "test01", "wrong", false);
        // The stub replies id 2 here and id 3 for the unknown user below, each leading to its own
        // toast.
        waitUntil(() -> toastIs("密码错误"));
        login(activity, "nobody", "pass01", false);
        waitUntil(() -> toastIs("用户不存在"));
        // The login server is the configured domain, this same stub, so stopping it after
        // configuration makes the login request itself fail.
        main.stop();
        activity.findViewById(R.id.btnlogin).performClick();
        waitUntil(() -> toastIs("网络异常，请稍后再试"));
        assertEquals("登  录", text(activity.findViewById(R.id.btnlogin)));
        assertFalse(controller.isLoggedIn());
    }

    @Test
    public void newerForcedVersionOffersOnlyTheUpdate() throws Exception {
        StubServer main = serve(StubServer.MAIN_PORT);
        main.version = "2.0";
        // forceupdate 1 with a newer version removes the later button.
        main.forceUpdate = "1";
        AlertDialog dialog = dialogAfterLogin(open(), "test01", "pass01");
        assertEquals("最新版: 2.0", text(dialog.findViewById(androidx.appcompat.R.id.alertTitle)));
        assertEquals("立即更新", text(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void updateLaterGoesOnToLogIn() throws Exception {
        // A newer version with forceupdate still 0 offers both buttons.
        serve(StubServer.MAIN_PORT).version = "2.0";
        LoginActivity activity = open();
        AlertDialog dialog = dialogAfterLogin(activity, "test01", "pass01");
        Button later = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("下次再说", text(later));
        later.performClick();
        waitUntil(activity::isFinishing);
        assertTrue(started(activity, SplashActivity.class));
    }

    @Test
    public void fullUserMayForceTheLogin() throws Exception {
        serve(StubServer.MAIN_PORT);
        LoginActivity activity = open();
        // test02 is expected to get a two-button dialog instead of being logged in straight away.
        AlertDialog dialog = dialogAfterLogin(activity, "test02", "pass02");
        assertFalse(activity.isFinishing());
        // The negative button closes the dialog and resets the login button's label.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertEquals("登  录", text(activity.findViewById(R.id.btnlogin)));

        dialogAfterLogin(activity, "test02", "pass02").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        assertTrue(started(activity, SplashActivity.class));
    }

    @Test
    public void agreementOpensAndRefreshesTheConfigurationFromTheBackup() throws Exception {
        serve(StubServer.BACKUP_PORT);
        LoginActivity activity = open();
        // The link opens its screen and fetches configuration in the background, here from the
        // backup, the only port served.
        activity.findViewById(R.id.lagreementtxt).performClick();
        assertTrue(started(activity, AgreementActivity.class));
        waitUntil(() -> "127.0.0.1:18081".equals(controller.getSysDomainName()));
        assertEquals("http://127.0.0.1:18081/update.apk", controller.getDownloadUrl());
    }
}
