/*
 * Screen opened after a successful login; declares no members.
 */
package com.daldalia.ipmnqdtnet.activity;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
}
