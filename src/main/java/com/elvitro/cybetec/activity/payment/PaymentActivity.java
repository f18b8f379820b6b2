package com.elvitro.cybetec.activity.payment;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.InjectedBaseActivity;

/**
 * Hosts PaymentFragment: the open tab passed as JSON under TAB.
 */
public class PaymentActivity extends InjectedBaseActivity {

    public static final String TAB = "com.elvitro.cybetec.intent.EXTRA_JSON_TAB";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
    }
}
