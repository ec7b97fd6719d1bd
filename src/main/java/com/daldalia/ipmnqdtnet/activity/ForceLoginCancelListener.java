/*
 * Restores the login button's label when the user declines the connection-limit dialog, so the
 * form is ready for another attempt.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.content.DialogInterface;

class ForceLoginCancelListener implements DialogInterface.OnClickListener {
    final ForceLoginDialogRunnable runnable;

    ForceLoginCancelListener(ForceLoginDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.task.clickListener.activity.loginButton.setText("登  录");
    }
}
