/*
 * Builds and shows, on the UI thread, the dialog offered when the server's version differs from
 * the installed one. Its listeners reach the activity, the controller and the captured credentials
 * through this runnable's task.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.daldalia.ipmnqdtnet.R;

class UpdateDialogRunnable implements Runnable {
    final ServerCheckTask task;

    UpdateDialogRunnable(ServerCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AlertDialog dialog = new AlertDialog.Builder(task.clickListener.activity).create();
        dialog.setIcon(R.mipmap.ic_launcher);
        // Title and message show the server's version next to the installed one.
        dialog.setTitle("最新版: " + task.clickListener.controller.getVersion());
        dialog.setMessage("当前版本: " + LoginActivity.getVersionName(task.clickListener.activity) + " 是否现在更新?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "立即更新", new UpdateConfirmListener(this));
        // Postponing is only offered when the update is not forced
        if (task.clickListener.controller.getForceUpdate().equals("0")) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "下次再说", new UpdateLaterListener(this));
        }
        // Closing the dialog by any button or by Back restores the login label; the login itself
        // continues only through the postpone button.
        dialog.setOnDismissListener(new UpdateDismissListener(this));
        dialog.show();
    }
}
