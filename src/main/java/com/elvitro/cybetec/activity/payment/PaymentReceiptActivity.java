package com.elvitro.cybetec.activity.payment;

import android.os.Bundle;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.util.CurrencyUtils;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;
import com.google.gson.Gson;

/**
 * The receipt after a payment: the paid tab, passed as JSON under TAB, shown itemised by the
 * YourTabFragment of activity_your_tab in its history mode (date and total paid). The tab has no
 * payments yet, so what the user paid is its tab amount and their tip its tab tip, which the
 * payment screen set.
 */
public class PaymentReceiptActivity extends BaseActivity {

    public static final String TAB = "com.elvitro.cybetec.intent.EXTRA_JSON_TAB_CODE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("com.elvitro.cybetec.intent.EXTRA_NEEDS_TO_SHOW_TAB_HISTORY", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_tab);
        Tab tab = new Gson().fromJson(getIntent().getStringExtra(TAB), Tab.class);
        String paid = CurrencyUtils.getCurrencyFormattedString(tab.getTabAmount().getAmountAsBigDecimal());
        ((TextView) findViewById(R.id.you_paid_amount)).setText(paid);
        ((TextView) findViewById(R.id.total_paid)).setText(paid);
        ((TextView) findViewById(R.id.your_tip_amount)).setText(CurrencyUtils.getCurrencyFormattedString(tab.getTabTip().getTipAmountExcludingGratuity(false)));

        DisplayUtils.setActionBarTitle(this, getString(R.string.receipt_title));
    }
}
