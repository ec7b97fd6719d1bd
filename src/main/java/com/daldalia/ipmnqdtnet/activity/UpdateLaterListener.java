/*
 * Handles the postpone button, which exists only when the update is not forced. It continues to
 * the login request with the credentials captured at tap time, but only if a server has answered
 * ok.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.content.DialogInterface;

class UpdateLaterListener implements DialogInterface.OnClickListener {
    final UpdateDialogRunnable dialogRunnable;

    UpdateLaterListener(UpdateDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialogRunnable.task.clickListener.activity.serverOk) {
            dialogRunnable.task.clickListener.startLoginRequest(dialogRunnable.task.username, dialogRunnable.task.password);
        }
    }
}
