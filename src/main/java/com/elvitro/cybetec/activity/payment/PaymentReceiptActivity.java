package com.elvitro.cybetec.activity.payment;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;

/**
 * The receipt after a payment: the paid tab, passed as JSON under TAB, shown itemised by the
 * YourTabFragment of activity_your_tab in its history mode (date and total paid).
 */
public class PaymentReceiptActivity extends BaseActivity {

    public static final String TAB = "com.elvitro.cybetec.intent.EXTRA_JSON_TAB_CODE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("com.elvitro.cybetec.intent.EXTRA_NEEDS_TO_SHOW_TAB_HISTORY", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_tab);

        DisplayUtils.setActionBarTitle(this, getString(R.string.receipt_title));
    }
}
