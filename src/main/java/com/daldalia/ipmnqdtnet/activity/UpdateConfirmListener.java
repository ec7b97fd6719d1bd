/*
 * Handles the update button. It restores the login label and calls showDownloadProgress, which
 * shows the progress dialog and then starts the download or requests storage permission. The login
 * does not continue on this path.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final UpdateDialogRunnable dialogRunnable;

    UpdateConfirmListener(UpdateDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogRunnable.task.clickListener.activity.loginButton.setText("登  录");
        dialogRunnable.task.clickListener.activity.showDownloadProgress();
    }
}
