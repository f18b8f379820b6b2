/*
 * Shows a dialog the user cannot cancel, with a referral's offer amount and its title and prompt.
 * showDialog builds the fragment from the referral's values stored in its arguments, attaches an
 * optional callback, removes any fragment under the same tag, and shows the new one. setupView
 * fills the button and the description, keeps the info block at least as tall as the text, and
 * sets up the OK button. OK dismisses the dialog, pops the activity's back stack, and then runs
 * the callback.
 */
package com.elvitro.cybetec.fragment.promo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.capi.models.promo.Referral;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;

public class PromoMessageDialogFragment extends BaseDialogFragment {

    /**
     * The same tag is passed to removeFragment and to show, which ties the removal to this dialog.
     */
    protected static final String TAG = "PromoCodeDialogFragment";
    private static final String PROMO_VALUE_TAG = "promo_value";
    private static final String PROMO_DESCRIPTION_TAG ="promo_description";

    private View mFragmentView;
    /**
     * This field is not stored in the arguments bundle; only showDialog sets it, through
     * setListener.
     */
    private View.OnClickListener listener;
    private TextView descriptionTextView;
    private LinearLayout promoCodeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mFragmentView = inflater.inflate(R.layout.fragment_dialog_promo_message, container, false);
        setupView(mFragmentView);

        return mFragmentView;
    }

    public static PromoMessageDialogFragment newInstance(Referral referral) {
        PromoMessageDialogFragment fragment = new PromoMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(PROMO_VALUE_TAG, referral.getFormattedOfferAmount());
        // Title and prompt are joined with a newline; for example, "Get $5" and "Invite a friend"
        // become two lines of the description.
        args.putString(PROMO_DESCRIPTION_TAG, referral.getTitle() + "\n" + referral.getPrompt());
        fragment.setArguments(args);
        return fragment;
    }

    private void setupView(View view) {
        String promoValue = getArguments().getString(PROMO_VALUE_TAG);

        Button promoButton = (Button) view.findViewById(R.id.promo_value_btn);
        promoButton.setText(promoValue);

        promoCodeLayout = (LinearLayout) view.findViewById(R.id.promo_code_info_view);
        String promoDescription = getArguments().getString(PROMO_DESCRIPTION_TAG);
        descriptionTextView = (TextView) view.findViewById(R.id.promo_description_text_view);
        descriptionTextView.setText(promoDescription);

        descriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, because the listener stays registered. Example: 4
                // lines at a line height of 40 px give 160, so the info layout's minimum height is
                // raised only if it is shorter than 160 px.
                int desciptionMinHeight = descriptionTextView.getLineHeight() * descriptionTextView.getLineCount();
                if (desciptionMinHeight > promoCodeLayout.getHeight())
                    promoCodeLayout.setMinimumHeight(desciptionMinHeight);
            }
        });

        TextView mOKButton = (TextView) view.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed and the back stack popped before the callback runs, so
                // the callback sees the dialog already gone.
                getDialog().dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
                if(listener != null) {
                    // The callback is called with a null view, not the OK button.
                    listener.onClick(null);
                }
            }
        });
    }

    private void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public static void showDialog(FragmentManager fragmentManager, Referral referral, View.OnClickListener listener) {
        PromoMessageDialogFragment fragment = newInstance(referral);
        // With cancelable off, the back key and outside taps do not close the dialog; only the OK
        // button does.
        fragment.setCancelable(false);
        fragment.setListener(listener);

        if(!fragment.isVisible()) {
            removeFragment(fragmentManager, TAG);
            fragment.show(fragmentManager, TAG);
        }
    }
}
