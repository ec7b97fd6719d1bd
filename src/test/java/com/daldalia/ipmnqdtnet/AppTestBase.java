/*
 * Gives the test classes shared helpers: it starts stub servers on loopback ports and stops every
 * one after each test, opens LoginActivity through its full lifecycle, fills and submits the login
 * form, and inspects toasts, dialogs and started activities through Robolectric. Replies reach the
 * screen by posts to the main looper, which Robolectric only runs when told to, so waitUntil and
 * idleFor drive that looper. A test usually calls serve, then open, then login, then waits on a
 * condition.
 */
package com.daldalia.ipmnqdtnet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daldalia.ipmnqdtnet.activity.LoginActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

// Starts LoginActivity as the launcher does, against the stand-in servers of stubs/
public abstract class AppTestBase {
    final List<StubServer> servers = new ArrayList<>();
    /**
     * The same Application instance the activities get, so tests can set or read its state
     * directly.
     */
    final AppController controller = (AppController) RuntimeEnvironment.getApplication();

    StubServer serve(int port) throws IOException {
        StubServer server = new StubServer().start(port);
        // Recorded so that stopServers frees the port; a port still bound would make the next
        // test's start fail.
        servers.add(server);
        return server;
    }

    @After
    public void stopServers() {
        for (StubServer server : servers) {
            server.stop();
        }
    }

    static LoginActivity open() {
        // setup() runs create, start, post-create, resume and visible, so whatever the screen does
        // on start-up has already run when this returns.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void login(Activity activity, String user, String password, boolean remember) {
        ((EditText) activity.findViewById(R.id.uname)).setText(user);
        ((EditText) activity.findViewById(R.id.upass)).setText(password);
        ((CheckBox) activity.findViewById(R.id.rememberpwd)).setChecked(remember);
        ((CheckBox) activity.findViewById(R.id.lagreementcheck)).setChecked(true);
        // The agreement box is ticked on every call, so only the other inputs decide the outcome.
        activity.findViewById(R.id.btnlogin).performClick();
    }

    // Runs what the background threads post to the main thread until the condition holds
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, so roughly 10 seconds before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Runs the tasks already due on the main looper; the sleep gives the other threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition that never held fails the test here.
        assertTrue(done.getAsBoolean());
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock forward, running timers due within that span, such as a
        // countdown's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static AlertDialog dialogAfterLogin(Activity activity, String user, String password) throws InterruptedException {
        // The remember box stays unticked; then waits for an AlertDialog to appear.
        login(activity, user, password, false);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static boolean toastIs(String text) {
        // Compares with the latest toast only, so a toast replaced by a newer one no longer
        // matches; with no toast yet the result is false.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static boolean started(Activity activity, Class<?> target) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        // A missing intent or component counts as not started instead of throwing.
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName());
    }
}
