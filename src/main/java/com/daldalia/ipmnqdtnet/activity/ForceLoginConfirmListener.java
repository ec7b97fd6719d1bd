/*
 * Handles the forced-login button of the connection-limit dialog. It opens SplashActivity from the
 * login screen and then finishes that screen, so pressing Back does not return to the login form.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ForceLoginConfirmListener implements DialogInterface.OnClickListener {
    final ForceLoginDialogRunnable runnable;

    ForceLoginConfirmListener(ForceLoginDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent splashIntent = new Intent(runnable.task.clickListener.activity, SplashActivity.class);
        runnable.task.clickListener.activity.startActivity(splashIntent);
        runnable.task.clickListener.activity.finish();
    }
}
