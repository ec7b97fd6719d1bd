/*
 * Counts an auto-login down on a button's label and, when time is up, restores the label and
 * clicks the button, running its listener as if tapped.
 */
package com.daldalia.ipmnqdtnet.util;

import android.os.CountDownTimer;
import android.widget.Button;

// Counts the auto-login down on the login button, then presses it
public class LoginCountdownTimer extends CountDownTimer {
    private final Button button;

    public LoginCountdownTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division: 4,999 ms left shows 4.
        button.setText("自动登录 (" + millisUntilFinished / 1000 + ")");
    }

    @Override
    public void onFinish() {
        button.setText("登  录");
        button.performClick();
    }
}
