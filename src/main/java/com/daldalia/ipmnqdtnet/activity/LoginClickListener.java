/*
 * Validates the login form when the button is tapped and starts the server check on a background
 * thread. That check later calls startLoginRequest, whose network task reports back through
 * onLoginResult, which hands the outcome to the UI thread. The activity, the shared controller,
 * the preferences and the remember checkbox are held here so every task and dialog further down
 * the chain can reach them through this object.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.daldalia.ipmnqdtnet.AppController;

class LoginClickListener implements View.OnClickListener {

    final LoginActivity activity;
    final AppController controller;
    final SharedPreferences preferences;
    final CheckBox rememberCheck;

    LoginClickListener(final LoginActivity activity, final AppController controller, final SharedPreferences preferences, final CheckBox rememberCheck) {
        this.activity = activity;
        this.controller = controller;
        this.preferences = preferences;
        this.rememberCheck = rememberCheck;
    }

    /**
     * Called by ServerCheckTask and UpdateLaterListener. Each call starts a fresh thread, so
     * repeated calls send repeated login requests.
     */
    final void startLoginRequest(final String username,final String password) {
        new Thread(new LoginRequestTask(this, username, password)).start();
    }

    /**
     * exceedSim and lineUpdate are passed on in swapped order to match LoginResultTask's
     * constructor.
     */
    final void onLoginResult(final String id, final String remainStr, final String secMobile, final String validity, final String lineUpdate, final String exceedSim) {
        this.activity.runOnUiThread(new LoginResultTask(this, id, remainStr, secMobile, validity, exceedSim, lineUpdate));
    }

    @Override
    public void onClick(View v) {
        // The agreement must be accepted before any network work starts; otherwise focus moves to
        // its checkbox.
        if (!activity.agreementCheck.isChecked()) {
            Toast.makeText(activity, "请阅读并同意《用户协议和隐私政策》", Toast.LENGTH_SHORT).show();
            activity.agreementCheck.requestFocus();
            return;
        }
        String username = activity.usernameInput.getText().toString().trim();
        String password = activity.passwordInput.getText().toString().trim();
        // Both values are trimmed first, so input made only of spaces counts as empty.
        if (username.length() <= 0 || password.length() <= 0) {
            Toast.makeText(activity, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
            activity.passwordInput.requestFocus();
        } else {
            // The label shows progress until one of the result or error runnables restores it.
            activity.loginButton.setText("正在登录...");
            new Thread(new ServerCheckTask(this, username, password)).start();
        }
    }
}
