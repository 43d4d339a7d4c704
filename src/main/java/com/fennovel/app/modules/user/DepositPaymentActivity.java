/*
 * Shows the activity_deposit_payment layout and adds no other behavior to AppCompatActivity.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fennovel.app.R;

public class DepositPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_payment);
    }
}
