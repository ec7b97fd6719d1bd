/*
 * Builds and shows, on the UI thread, the dialog offered when a successful login reports that the
 * connection limit is reached. Each of its cancel, confirm and dismiss listeners receives this
 * runnable and reaches the login activity through the task and click-listener chain.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.daldalia.ipmnqdtnet.R;

class ForceLoginDialogRunnable implements Runnable {
    final LoginResultTask task;

    ForceLoginDialogRunnable(LoginResultTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AlertDialog dialog = new AlertDialog.Builder(task.clickListener.activity).create();
        dialog.setIcon(R.mipmap.ic_launcher);
        // A touch outside the dialog does not close it, so the user has to choose one of the two
        // buttons or press Back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("登录提醒: ");
        dialog.setMessage("连接数已满，请先断开其他终端后再试，也可新增购买后再连接；如是异常卡线请稍等几分钟后再试；强制登陆可能无法连接成功。");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消登录", new ForceLoginCancelListener(this));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "强制登录", new ForceLoginConfirmListener(this));
        dialog.setOnDismissListener(new ForceLoginDismissListener(this));
        dialog.show();
    }
}
