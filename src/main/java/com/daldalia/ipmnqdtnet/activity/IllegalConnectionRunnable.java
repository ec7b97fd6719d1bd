/*
 * Runs on the UI thread when the main server answers with id "error". It restores the login
 * button's label and shows a short toast.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.widget.Toast;

class IllegalConnectionRunnable implements Runnable {
    final ServerCheckTask task;

    IllegalConnectionRunnable(ServerCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.clickListener.activity.loginButton.setText("登  录");
        Toast.makeText(task.clickListener.activity, "非法连接已经记录", Toast.LENGTH_SHORT).show();
    }
}
