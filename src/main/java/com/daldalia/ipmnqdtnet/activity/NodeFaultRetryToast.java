/*
 * Shown when the main-server request throws, before the backup server is tried. The button label
 * is left unchanged.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.widget.Toast;

class NodeFaultRetryToast implements Runnable {
    final ServerCheckTask task;

    NodeFaultRetryToast(ServerCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(task.clickListener.activity, "网络节点故障，正在登录其它节点...", Toast.LENGTH_SHORT).show();
    }
}
