/*
 * Runs on the UI thread when the login request throws. It restores the login button's label and
 * shows a network-error toast.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.widget.Toast;

class NetworkErrorToast implements Runnable {
    final LoginRequestTask task;

    NetworkErrorToast(LoginRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.clickListener.activity.loginButton.setText("登  录");
        Toast.makeText(task.clickListener.activity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
    }
}
