/*
 * Follows the update offered after login down to the install: pressing update asks for the storage
 * permission, then a progress dialog counts the stub's 200 KiB download in kilobytes. The download
 * then ends in one of three ways: a trip to the unknown-sources setting, a rejected file whose
 * signature doesn't match the app's, or the installer started through the file provider.
 * updateDialog builds the offer and pressUpdate takes it, in that order.
 */
package com.daldalia.ipmnqdtnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.daldalia.ipmnqdtnet.activity.LoginActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
// The downloaded file is named by System.currentTimeMillis(): instrumented, the app reads Robolectric's clock
@Config(instrumentedPackages = "com.daldalia.ipmnqdtnet.activity")
public class UpdateDownloadTest extends AppTestBase {
    /**
     * 200 KiB, so the progress maximum is 200 in whole kilobytes.
     */
    static final int SIZE = 200 * 1024;
    ActivityController<LoginActivity> screen;
    LoginActivity activity;

    // Logs in against a server that offers version 2.0, up to its update dialog
    AlertDialog updateDialog() throws Exception {
        // Random bytes seeded with 1, so every run serves the same content.
        Path update = Files.createTempFile("update", ".apk");
        byte[] bytes = new byte[SIZE];
        new Random(1).nextBytes(bytes);
        Files.write(update, bytes);
        StubServer main = serve(StubServer.MAIN_PORT);
        main.version = "2.0";
        main.updateFile = update;
        // The ActivityController is kept so a test can pause and resume the screen later.
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = screen.get();
        return dialogAfterLogin(activity, "test01", "pass01");
    }

    static ProgressDialog pressUpdate(AlertDialog dialog) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void installWaitsForItsPermissionAndRejectsAnUnsignedDownload() throws Exception {
        // Granted up front, so the download starts without a permission answer.
        shadowOf(controller).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProgressDialog progress = pressUpdate(updateDialog());
        // Waits until the download has finished and the screen has sent the user to a settings
        // page.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null && !progress.isShowing());
        assertEquals(SIZE / 1024, progress.getMax());
        assertEquals(SIZE / 1024, progress.getProgress());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Installs from unknown sources are not yet allowed, so the screen first asks for that
        // setting for its own package.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:com.daldalia.ipmnqdtnet", settings.getDataString());
        // No signature check before the return from settings.
        assertFalse(toastIs("更新包校验失败"));
        // back from the settings screen with the install allowed
        shadowOf(controller.getPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing and resuming plays the return from settings, which leads to the signature check.
        screen.pause().resume();
        assertTrue(toastIs("更新包校验失败"));
        // The rejected file is deleted: no .apk is left in external storage.
        assertArrayEquals(new String[0], Environment.getExternalStorageDirectory().list((dir, name) -> name.endsWith(".apk")));
    }

    @Test
    public void refusedPermissionGivesItsToast() throws Exception {
        ProgressDialog progress = pressUpdate(updateDialog());
        // The request code the denial below must carry.
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The denial is delivered by calling the callback directly with that request code.
        activity.onRequestPermissionsResult(6, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(toastIs("没有权限去下载内容"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void signedDownloadIsOfferedForInstall() throws Exception {
        shadowOf(controller).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(controller.getPackageManager()).setCanRequestPackageInstalls(true);
        // The same signature on the installed app and on the archive, so the check passes.
        Signature[] signatures = { new Signature("0102030405") };
        shadowOf(controller.getPackageManager()).getInternalMutablePackageInfo(controller.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = controller.getPackageName();
        archive.signatures = signatures;
        AlertDialog dialog = updateDialog();
        ShadowChoreographer.setPaused(true); // no frame moves the clock on while the file is named
        // Computed while the clock is held, so it equals the name the app derives from
        // currentTimeMillis.
        String name = ShadowSystem.currentTimeMillis() + ".apk";
        // Archive info registered for that exact path, so the app's lookup of the downloaded file
        // finds the matching signature.
        shadowOf(controller.getPackageManager()).setPackageArchiveInfo(new File(Environment.getExternalStorageDirectory(), name).getPath(), archive);

        ProgressDialog progress = pressUpdate(dialog);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Shared through the app's FileProvider under its download path, not as a file URI.
        assertEquals("content://com.daldalia.ipmnqdtnet.fileprovider/download/" + name, install.getDataString());
        // the paused frames hold the dismissal back until the clock moves on
        waitUntil(() -> {
            idleFor(100);
            return !progress.isShowing();
        });
    }
}
