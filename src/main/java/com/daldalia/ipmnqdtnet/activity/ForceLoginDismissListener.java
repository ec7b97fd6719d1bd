/*
 * Restores the login button's label whenever the connection-limit dialog closes, whether through
 * either button or through Back.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.content.DialogInterface;

class ForceLoginDismissListener implements DialogInterface.OnDismissListener {
    final ForceLoginDialogRunnable runnable;

    ForceLoginDismissListener(ForceLoginDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        runnable.task.clickListener.activity.loginButton.setText("登  录");
    }
}
