/*
 * Runs on the UI thread when the backup-server request throws. It restores the login button's
 * label and shows a network-failure toast.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.widget.Toast;

class NetworkFailureRunnable implements Runnable {
    final ServerCheckTask task;

    NetworkFailureRunnable(ServerCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.clickListener.activity.loginButton.setText("登  录");
        Toast.makeText(task.clickListener.activity, "网络故障，请稍后再试.", Toast.LENGTH_SHORT).show();
    }
}
