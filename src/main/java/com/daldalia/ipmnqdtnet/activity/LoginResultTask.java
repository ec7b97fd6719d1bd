/*
 * Applies the login reply on the UI thread. For id ok it saves or clears the remembered
 * credentials, copies the account data into the shared controller, marks the user as logged in,
 * and then either opens SplashActivity or shows the connection-limit dialog. Any other id restores
 * the button label and shows a toast chosen by that id.
 */
package com.daldalia.ipmnqdtnet.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import com.daldalia.ipmnqdtnet.AppController;

class LoginResultTask implements Runnable {
    final LoginClickListener clickListener;
    final String id, remainStr, secMobile, validity, exceedSim, lineUpdate;

    LoginResultTask(LoginClickListener clickListener, String id, String remainStr, String secMobile, String validity, String exceedSim, String lineUpdate) {
        this.clickListener = clickListener;
        this.id = id;
        this.remainStr = remainStr;
        this.secMobile = secMobile;
        this.validity = validity;
        this.exceedSim = exceedSim;
        this.lineUpdate = lineUpdate;
    }

    @Override
    public void run() {
        if (id.equals("ok")) {
            // Credentials are read again from the input fields, not taken from the request, so
            // they reflect the fields as they are when the reply arrives.
            String usernameStr = clickListener.activity.usernameInput.getText().toString().trim();
            String passwordStr = clickListener.activity.passwordInput.getText().toString().trim();
            SharedPreferences.Editor editor = clickListener.preferences.edit();
            if (clickListener.rememberCheck.isChecked()) {
                editor.putBoolean("rememberpwd", true);
                editor.putString("username", usernameStr);
                // Stored Base64-encoded; LoginActivity.onCreate decodes it when rememberpwd is
                // set.
                editor.putString("password", Base64.encodeToString(passwordStr.getBytes(), Base64.DEFAULT));
            } else {
                // clear() removes every key in the default preferences, not only the three
                // credential keys.
                editor.clear();
            }
            editor.apply();
            AppController controller = (AppController) clickListener.activity.getApplicationContext();
            controller.setUserName(clickListener.activity.usernameInput.getText().toString().trim());
            controller.setPassword(clickListener.activity.passwordInput.getText().toString().trim());
            controller.setRemainStr(remainStr);
            controller.setSecMobile(secMobile);
            controller.setValidityValue(validity);
            // "1" means the connection limit is reached; offer a forced login
            if (exceedSim.equals("1")) {
                // This already runs on the UI thread, so runOnUiThread executes the dialog
                // runnable immediately.
                clickListener.activity.runOnUiThread(new ForceLoginDialogRunnable(this));
            } else {
                Intent splashIntent = new Intent(clickListener.activity, SplashActivity.class);
                clickListener.activity.startActivity(splashIntent);
                clickListener.activity.finish();
            }
            // Set in both branches, so the controller reports a logged-in user even when the
            // connection-limit dialog is then cancelled, and the next onCreate redirects to
            // MainActivity.
            controller.setLoggedIn(true);
            controller.setLineUpdateTime(lineUpdate);
        } else {
            String loginMsg;
            // Ids 0 to 5 each have their own message. Any other id, including an unexpected
            // string, gets the generic failure text.
            if (id.equals("0")) {
                clickListener.activity.loginButton.setText("登  录");
                loginMsg = "用户信息错误";
            } else if (id.equals("1")) {
                clickListener.activity.loginButton.setText("登  录");
                loginMsg = "此用户无法使用此APP";
            } else if (id.equals("2")) {
                clickListener.activity.loginButton.setText("登  录");
                loginMsg = "密码错误";
            } else if (id.equals("3")) {
                clickListener.activity.loginButton.setText("登  录");
                loginMsg = "用户不存在";
            } else if (id.equals("4")) {
                clickListener.activity.loginButton.setText("登  录");
                loginMsg = "信息校验错误";
            } else if (id.equals("5")) {
                clickListener.activity.loginButton.setText("登  录");
                loginMsg = "线路信息错误";
            } else {
                clickListener.activity.loginButton.setText("登  录");
                loginMsg = "登录失败";
            }
            Toast.makeText(clickListener.activity, loginMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
