/*
 * A one-field card wizard that reuses a single EditText for four pages and keeps each page's text
 * in mValues. onCreateView loads the card from Storage when the intent carries an id, copies its
 * values in and starts on the expiration page. Otherwise it creates a USER payment source and
 * starts on the card number. Next checks the trimmed text of the current page, stores it and fades
 * to the next page. On the ZIP page it instead copies every value into the payment source and
 * saves it asynchronously. Success sends an ADDED or EDITED payment event and finishes the
 * activity with RESULT_OK.
 */
package com.elvitro.tabbedoutsdk.fragment.card;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.activity.TOSDKBaseActivity;
import com.elvitro.tabbedoutsdk.adapter.AnimatorAdapter;
import com.elvitro.tabbedoutsdk.fragment.SdkBaseFragment;
import com.elvitro.tabbedoutsdk.inf.SdkIntentConstants;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSourceType;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskAdapter;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.CardUtils;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;
import com.elvitro.tabbedoutsdk.util.ErrorUtils;
import com.elvitro.tabbedoutsdk.util.payment.CardDataInfo;
import com.elvitro.tabbedoutsdk.util.payment.PaymentEventType;
import com.elvitro.tabbedoutsdk.util.payment.PaymentEventUtils;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceUtils;

/**
 * The card form AddEditCardActivity hosts: one field per page (card number, expiration, CVV, ZIP).
 * Next checks the page and moves on; the last page verifies and saves the card, then reports it as
 * added or edited. In edit mode (a payment source id in the intent) the card number is kept and the
 * form starts on the expiration page.
 */
public class AddEditCardFragment extends SdkBaseFragment {

    private static final int PAGE_CARD_NUMBER = 0;
    private static final int PAGE_EXPIRATION = 1;
    private static final int PAGE_CVV = 2;
    private static final int PAGE_ZIP = 3;
    /**
     * Indexed by the page constants. Its length sets the size of mValues, and the CVV title
     * doubles as that page's error text.
     */
    private static final String[] PAGE_TITLES = {"Card number", "Expiration date (MM/YY)", "Security code (CVV)", "Billing ZIP code"};
    private static final long PAGE_ANIMATION_MILLIS = 200;

    private PaymentSource mPaymentSource;
    private boolean mIsInEditMode;
    private int mCurrentPage;
    /**
     * True from the start of a fade-out until the end of the following fade-in.
     */
    private boolean mIsAnimating;
    /**
     * One slot per page; a slot is null until loaded or typed and is shown as empty.
     */
    private final String[] mValues = new String[PAGE_TITLES.length];

    private TextView mTitleView;
    private EditText mEntryField;
    private Button mNextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 stands for "no card to edit".
        long paymentSourceId = getActivity().getIntent().getLongExtra(SdkIntentConstants.EXTRA_CARD_PAYMENT_SOURCE_ID, -1L);
        if (paymentSourceId != -1L) {
            mPaymentSource = Storage.sharedStorage().getPaymentSource(paymentSourceId);
        }
        // If an id was given but storage returns null, the form falls back to adding a new card.
        mIsInEditMode = mPaymentSource != null;
        if (mIsInEditMode) {
            mValues[PAGE_CARD_NUMBER] = mPaymentSource.getPan();
            // Two-digit month and year, for example month 5 and year 2030 give "05/30", the form
            // EXPIRE_REGEX is checked against.
            mValues[PAGE_EXPIRATION] = String.format("%02d/%02d", mPaymentSource.getExpirationMonth(), mPaymentSource.getExpirationYear() % 100);
            mValues[PAGE_CVV] = mPaymentSource.getCvc();
            mValues[PAGE_ZIP] = mPaymentSource.getZipCode();
        } else {
            mPaymentSource = new PaymentSource();
            mPaymentSource.setSourceType(PaymentSourceType.USER);
        }

        // 16 dp converted to pixels for the padding on every side.
        int padding = DeviceUtils.convertDpToPixelInt(16, getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        mTitleView = new TextView(getActivity());
        layout.addView(mTitleView);
        mEntryField = new EditText(getActivity());
        layout.addView(mEntryField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mNextButton = new Button(getActivity());
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        });
        layout.addView(mNextButton);

        // Edit mode skips the card number page, but goBack can still reach it, and it shows the
        // loaded PAN.
        showPage(mIsInEditMode ? PAGE_EXPIRATION : PAGE_CARD_NUMBER, false);
        return layout;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public boolean isInEditMode() {
        return mIsInEditMode;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    /**
     * Shows the previous page, keeping what was typed on this one.
     */
    public void goBack() {
        // Does nothing on the first page. The text kept here is neither trimmed nor validated;
        // that happens only on Next.
        if (mCurrentPage > PAGE_CARD_NUMBER) {
            mValues[mCurrentPage] = mEntryField.getText().toString();
            showPage(mCurrentPage - 1, true);
        }
    }

    private void goForward() {
        // Trimmed before validation, so stored values never carry surrounding spaces.
        String value = mEntryField.getText().toString().trim();
        String error = validate(mCurrentPage, value);
        if (error != null) {
            mEntryField.setError(error);
            return;
        }
        mValues[mCurrentPage] = value;
        // Pages run 0 to 3, and the ZIP page saves instead of advancing.
        if (mCurrentPage < PAGE_ZIP) {
            showPage(mCurrentPage + 1, true);
        } else {
            saveCard();
        }
    }

    private String validate(int page, String value) {
        switch (page) {
            case PAGE_CARD_NUMBER:
                return PaymentSourceUtils.isValidPan(value) ? null : getString(R.string.tosdk_invalid_card_number_error_message);
            case PAGE_EXPIRATION:
                return value.matches(CardUtils.EXPIRE_REGEX) ? null : getString(R.string.tosdk_invalid_expiration_date_error_message);
            case PAGE_CVV:
                // Three or four digits; the error shown is the page title.
                return value.matches("\\d{3,4}") ? null : PAGE_TITLES[PAGE_CVV];
            default:
                // The default branch is the ZIP page, where either the US or the Bermuda pattern
                // passes.
                return value.matches(CardUtils.ZIP_REGEX) || value.matches(CardUtils.BERMUDA_ZIP_REGEX)
                        ? null : getString(R.string.zip_for_this_card_is_invalid_message);
        }
    }

    private void showPage(final int page, boolean animate) {
        // The index changes at once; bindPage reads it when the fade-out ends.
        mCurrentPage = page;
        if (!animate) {
            // No animation is used for the first page in onCreateView.
            bindPage();
            return;
        }
        mIsAnimating = true;
        // Fades the field out, rebinds while it is invisible, then fades it back in. mIsAnimating
        // clears only when the fade-in ends.
        mEntryField.animate().alpha(0f).setDuration(PAGE_ANIMATION_MILLIS).setListener(new AnimatorAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bindPage();
                mEntryField.animate().alpha(1f).setDuration(PAGE_ANIMATION_MILLIS).setListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mIsAnimating = false;
                    }
                });
            }
        });
    }

    private void bindPage() {
        mTitleView.setText(PAGE_TITLES[mCurrentPage]);
        // Clears any error left over from the previous page.
        mEntryField.setError(null);
        switch (mCurrentPage) {
            case PAGE_CARD_NUMBER:
                mEntryField.setInputType(InputType.TYPE_CLASS_NUMBER);
                // A card number has up to 19 digits.
                mEntryField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
                break;
            case PAGE_EXPIRATION:
                mEntryField.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                mEntryField.setFilters(CardUtils.EXPIRE_FILTER);
                break;
            case PAGE_CVV:
                // Masked digits, at most four.
                mEntryField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                mEntryField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                break;
            default:
                mEntryField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                mEntryField.setFilters(CardUtils.ZIP_FILTER);
        }
        // Set after the filters so the restored value goes through this page's filters.
        mEntryField.setText(mValues[mCurrentPage] == null ? "" : mValues[mCurrentPage]);
        // Puts the cursor after the restored text.
        mEntryField.setSelection(mEntryField.getText().length());
        // Only the last page's button reads as adding the card.
        mNextButton.setText(mCurrentPage == PAGE_ZIP ? getString(R.string.add_card) : "Next");
    }

    private void saveCard() {
        // In edit mode this is the loaded PAN, unless the user went back and changed it.
        String pan = mValues[PAGE_CARD_NUMBER];
        mPaymentSource.setPan(pan);
        // Month and four-digit year are parsed from the MM/YY text that was validated earlier.
        mPaymentSource.setExpirationMonth(CardUtils.getCardExpirationMonth(mValues[PAGE_EXPIRATION]));
        mPaymentSource.setExpirationYear(CardUtils.getCardExpirationFullYear(mValues[PAGE_EXPIRATION]));
        mPaymentSource.setCvc(mValues[PAGE_CVV]);
        mPaymentSource.setZipCode(mValues[PAGE_ZIP]);
        CardDataInfo cardDataInfo = new CardDataInfo();
        cardDataInfo.setCardType(PaymentSourceUtils.getCardType(pan));
        // The nickname is built from the card type, which is worked out from the PAN.
        mPaymentSource.setNickname(CardUtils.getCardNickname(cardDataInfo, mPaymentSource, pan));

        // Assumes the host activity is a TOSDKBaseActivity; the final reference is used in the
        // async callbacks.
        final TOSDKBaseActivity activity = (TOSDKBaseActivity) getActivity();
        activity.showProgressDialogWithMessage(getString(R.string.tosdk_just_a_moment));
        PaymentSourceUtils.savePaymentSource(mPaymentSource, new SdkAsyncTaskAdapter() {
            @Override
            public void onSuccess(TaskResult result) {
                activity.hideProgressDialog();
                // The event type follows the mode the form was opened in.
                PaymentEventUtils.startServiceForPaymentEventType(activity,
                        mIsInEditMode ? PaymentEventType.EDITED : PaymentEventType.ADDED, mPaymentSource);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onFailure(TaskResult result) {
                activity.hideProgressDialog();
                // The form stays on the ZIP page with all values kept, so Next retries the save.
                ErrorUtils.showErrorDialog(activity, result);
            }

            @Override
            public void onCancelled(TaskResult result) {
                // Cancelling only hides the dialog; the form and its values stay.
                activity.hideProgressDialog();
            }
        });
    }
}
