/*
 * Displays the privacy policy layout with no further logic; AboutUsActivity opens it from its
 * privacy text.
 */
package com.renratec.mobile.jamaattimes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
