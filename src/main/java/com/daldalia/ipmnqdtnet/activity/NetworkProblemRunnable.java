/*
 * Runs on the UI thread when the backup server replies with an id other than ok or error. It
 * restores the button label and shows a toast.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.widget.Toast;

class NetworkProblemRunnable implements Runnable {
    final ServerCheckTask task;

    NetworkProblemRunnable(ServerCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.clickListener.activity.loginButton.setText("登  录");
        Toast.makeText(task.clickListener.activity, "网络问题，请稍后再试", Toast.LENGTH_SHORT).show();
    }
}
