/*
 * Offers a choice between paying the whole tab and paying the user's share, and shows the party
 * members, the tab balance and the user's portion as dollar amounts. newInstance packs these
 * values into an arguments Bundle, and onCreateView unpacks them to fill the layout. Each of the
 * three buttons dismisses the dialog and calls the target fragment, which must be a
 * PaymentFragment. The two pay buttons start the payment flow for the full tab or for the share,
 * and cancel stops the flow.
 */
package com.elvitro.cybetec.fragment.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.fragment.payment.PaymentFragment;
import com.elvitro.cybetec.view.PartyMemberView;
import com.elvitro.cybetec.view.PartyMembersDataObtainer;
import com.elvitro.cybetec.view.PartyMembersScrollView;
import com.elvitro.tabbedoutsdk.capi.models.tabs.PartyMember;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class SplitTabPayOptionsDialog extends BaseDialogFragment {
    private static final String PARTY_MEMBERS_PHOTOS_URL = "PARTY_MEMBERS_PHOTOS_URL"; //$NON-NLS$
    private static final String PARTY_MEMBERS_NAMES = "PARTY_MEMBERS_NAMES"; //$NON-NLS$
    public static String SPLIT_TAB_PAY_OPTIONS_TAG = "SPLIT_TAB_PAY_OPTIONS_TAG"; //$NON-NLS$
    /**
     * These two keys hold BigDecimal values as Serializable, and onCreateView reads them back with
     * a cast.
     */
    private static final String TAB_BALANCE = "TAB_BALANCE"; //$NON-NLS$
    private static final String USER_PORTION_TO_PAY = "USER_PORTION_TO_PAY"; //$NON-NLS$
    private static final int DECIMAL_PLACES = 2;
private static final String MONEY_AMOUNT_PREFIX = "$";
private static final int BACKGROUND_COLOR = Color.TRANSPARENT;

    /**
     * Staging Bundle that reaches the fragment only through build(); onCreateView reads
     * getArguments() instead, because that Bundle survives recreation.
     */
    private Bundle arguments = new Bundle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("");
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(BACKGROUND_COLOR));

        // Inflated with a null parent, so LayoutInflater ignores the layout_ attributes on the
        // root element.
        View view = inflater.inflate(R.layout.split_tab_pay_options_layout, null);

        List<String> partyMemberPhotosUrl = getArguments().getStringArrayList(PARTY_MEMBERS_PHOTOS_URL);
        List<String> partyMemberNames = getArguments().getStringArrayList(PARTY_MEMBERS_NAMES);
        BigDecimal tabBalance = (BigDecimal) getArguments().getSerializable(TAB_BALANCE);
        BigDecimal userPortionToPay = (BigDecimal) getArguments().getSerializable(USER_PORTION_TO_PAY);

        createPartyMembersScrollView(view, partyMemberPhotosUrl, partyMemberNames);
        addTotalAmount(view, tabBalance);
        addMyShareAmount(view, userPortionToPay);
        configurePayFullTabButton(view);
        configurePayMyShareButton(view);
        configureCancelButton(view);

        return view;
    }


    private void createPartyMembersScrollView(View view, List<String> partyMemberPhotosUrl, List<String> partyMemberNames) {
        List<PartyMemberView.PartyMemberViewData> partyMembersData = PartyMembersDataObtainer.getPartyMembersDataList(partyMemberPhotosUrl, partyMemberNames);
        PartyMembersScrollView partyMembersScrollView = (PartyMembersScrollView) view.findViewById(R.id.party_members_scroll_view);
        partyMembersScrollView.addPartyMembers(partyMembersData);
    }

    private void addTotalAmount(View view, BigDecimal tabBalance) {
        TextView totalView = (TextView) view.findViewById(R.id.total_amout_text_view);

        // CEILING rounds toward positive infinity: 25.001 becomes 25.01 and shows as $25.01, 10
        // becomes 10.00 and shows as $10.00, and -3.459 becomes -3.45.
        tabBalance = tabBalance.setScale(DECIMAL_PLACES, RoundingMode.CEILING);
        totalView.setText(MONEY_AMOUNT_PREFIX + tabBalance);
    }

    private void addMyShareAmount(View view, BigDecimal userPortionToPay) {
        TextView myShareView = (TextView) view.findViewById(R.id.my_share_text_view);

        // Rounded the same way as the total, so a share of 8.331 shows as $8.34.
        userPortionToPay = userPortionToPay.setScale(DECIMAL_PLACES, RoundingMode.CEILING);
        myShareView.setText(MONEY_AMOUNT_PREFIX + userPortionToPay);
    }

    private void configurePayFullTabButton(View view) {
        View payFullTabButton = view.findViewById(R.id.pay_full_tab_button);

        payFullTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller must have set a PaymentFragment as the target; it is read before
                // dismiss, and true selects the full-tab flow.
                PaymentFragment targetFragment = (PaymentFragment) getTargetFragment();

                SplitTabPayOptionsDialog.this.dismiss();
                targetFragment.startPaymentFlow(true);
            }
        });
    }

    private void configurePayMyShareButton(View view) {
        View payMyShareButton = view.findViewById(R.id.pay_my_share_button);

        payMyShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this choice fires an analytics event; false then selects paying the user's
                // portion.
                TOAnalytics.fireEvent("screen.pay_my_share");
                PaymentFragment targetFragment = (PaymentFragment) getTargetFragment();

                SplitTabPayOptionsDialog.this.dismiss();
                targetFragment.startPaymentFlow(false);
            }
        });
    }

    /**
     * Converts the party into photo URL and name string lists, stages them with both amounts and
     * calls build(), so getArguments() is filled before the dialog is shown. The caller still has
     * to set the target fragment that the buttons cast to PaymentFragment.
     */
    public static SplitTabPayOptionsDialog newInstance(Context context, List<PartyMember> party, BigDecimal tabBalance,
                                                       BigDecimal userPortionToPay) {
        PartyMembersDataObtainer dataObtainer = new PartyMembersDataObtainer(context, party);
        ArrayList<String> partyMemberPhotosUrl = dataObtainer.getPartyMembersPhotosUrl();
        ArrayList<String> partyMemberNames = dataObtainer.getPartyMembersNames();

        SplitTabPayOptionsDialog dialog = new SplitTabPayOptionsDialog().withPartyMembersPhotosUrl(partyMemberPhotosUrl)
                .withPartyMemberNames(partyMemberNames)
                .withTabBalance(tabBalance).withUserPortionToPay(userPortionToPay)
                .build();

        return dialog;
    }

    private SplitTabPayOptionsDialog withTabBalance(BigDecimal tabBalance) {
        arguments.putSerializable(TAB_BALANCE, tabBalance);
        return this;
    }

    private SplitTabPayOptionsDialog withUserPortionToPay(BigDecimal userPortionToPay) {
        arguments.putSerializable(USER_PORTION_TO_PAY, userPortionToPay);
        return this;
    }

    public SplitTabPayOptionsDialog withPartyMembersPhotosUrl(ArrayList<String> partyMemberPhotosUrl) {
        arguments.putStringArrayList(PARTY_MEMBERS_PHOTOS_URL, partyMemberPhotosUrl);
        return this;
    }

    public SplitTabPayOptionsDialog withPartyMemberNames(ArrayList<String> partyMemberNames) {
        arguments.putStringArrayList(PARTY_MEMBERS_NAMES, partyMemberNames);
        return this;
    }

    /**
     * Attaches the staged Bundle as the fragment's arguments; newInstance calls it last in the
     * chain.
     */
    private SplitTabPayOptionsDialog build() {
        setArguments(arguments);
        return this;
    }

    /**
     * Unlike the pay buttons, this one dismisses first and then reads the target fragment, which
     * it tells to cancel the payment flow.
     */
    public void configureCancelButton(View view) {
        TextView cancelTextView = (TextView) view.findViewById(R.id.cancel_split_tab_pay_options);

        cancelTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                SplitTabPayOptionsDialog.this.dismiss();
                PaymentFragment targetFragment = (PaymentFragment) getTargetFragment();
                targetFragment.cancelPaymentFlow();
            }
        });
    }
}
