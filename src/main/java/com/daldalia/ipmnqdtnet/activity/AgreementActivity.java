/*
 * Screen the login form's agreement link starts; declares no members.
 */
package com.daldalia.ipmnqdtnet.activity;

import androidx.appcompat.app.AppCompatActivity;

public class AgreementActivity extends AppCompatActivity {
}
