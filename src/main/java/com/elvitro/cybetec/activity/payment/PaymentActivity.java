package com.elvitro.cybetec.activity.payment;

import android.content.Intent;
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

    /**
     * The payment methods screen is started from this activity (the fragment's change card), so
     * its result is handed on to the fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSupportFragmentManager().findFragmentById(R.id.fragment_payment).onActivityResult(requestCode, resultCode, data);
    }
}
