/*
 * Restores the login button's label whenever the update dialog closes, whether through either
 * button or through Back, so the screen is ready for another attempt.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.content.DialogInterface;

class UpdateDismissListener implements DialogInterface.OnDismissListener {
    final UpdateDialogRunnable dialogRunnable;

    UpdateDismissListener(UpdateDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialogRunnable.task.clickListener.activity.loginButton.setText("登  录");
    }
}
