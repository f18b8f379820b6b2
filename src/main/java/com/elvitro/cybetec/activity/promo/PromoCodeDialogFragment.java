/*
 * Shows a modal dialog where the user enters a promo code. The code is checked locally, then sent
 * to PromoController; on success the dialog opens the rewards screen, reports RESULT_OK to the
 * target fragment and closes. Build it with newInstance, which stores the Tab as JSON in the
 * arguments and sets the target fragment. onCreateView reads that JSON back, and would fail on a
 * fragment created without arguments. mKeyboardShowing is set by showKeyboard and hideKeyboard and
 * is read by the custom back handler from onCreateDialog, so the back key closes the keyboard
 * before it closes the dialog.
 */
package com.elvitro.cybetec.activity.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.application.TOUpsightSessionCallbacks;
import com.elvitro.cybetec.fragment.promo.PromoUtil;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.controller.PromoController;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.google.gson.Gson;
import com.upsight.android.marketing.UpsightBillboard;
import com.upsight.android.marketing.UpsightBillboardHandlers;

public class PromoCodeDialogFragment extends BaseDialogFragment {
    private static final float HIDE_PROGRESS_BAR_VALUE = 1f;
    private static final float SHOW_PROGRESS_BAR_VALUE = 1f;
    /**
     * Used as an ARGB color int for the window background; 0 is fully transparent, so only the
     * inflated layout is drawn.
     */
    private static final int BACKGROUND_DRAWABLE = 0;
    public static final String PROMO_CODE_DIALOG = "PROMO_CODE_DIALOG";
    /**
     * Bundle key that newInstance writes the Gson-encoded Tab under and onCreateView reads it back
     * from.
     */
    private static final String JSON_TAB_KEY = "JSON_TAB_KEY";
    private static final int DIALOG_THEME = 0;

    private EditText mPromoCodeEditText;
    private View mInvalidCodeTextView;
    /**
     * Tracks only the show and hide calls this fragment makes; the input method is never queried.
     */
    private boolean mKeyboardShowing;
    /**
     * A new billboard is created on every resume and destroyed on every pause.
     */
    private UpsightBillboard mBillboard;

    /**
     * Decoded from the arguments in onCreateView and re-encoded as JSON when navigating to the
     * rewards screen after a successful code.
     */
    private Tab mCurrentTab;

    /**
     * Kept for its window token in hideKeyboard and as the root passed to the progress bar
     * helpers.
     */
    private View mFragmentView;

    @Override
    protected int getDialogTheme() {
        return DIALOG_THEME;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sized on each resume, when the dialog window exists, from the two dimension resources
        // below.
        getDialog().getWindow().setLayout(getDialogWidth(), getDialogHeight());

        UpsightBillboard.Handler handler = UpsightBillboardHandlers.forDefault(getActivity());
        // Uses the same screen name as the milestone recorded in onCreateView.
        mBillboard = UpsightBillboard.create(TOUpsightSessionCallbacks.getUpsightContext(), "screen_add_promo_code", handler);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the create in onResume. The field is not cleared after destroy, so a later
        // resume replaces it.
        if (mBillboard != null) {
            mBillboard.destroy();
        }
    }

    protected int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.promo_code_dialog_width);
    }

    protected int getDialogHeight() {
        return getResources().getDimensionPixelSize(R.dimen.promo_code_dialog_height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before inflation, because Window.requestFeature has to be called before any
        // content is added to the window.
        configureDialog();

        mFragmentView = inflater.inflate(R.layout.fragment_promo_code_dialog, container, false);
        createView(mFragmentView);

        // Reverses the toJson done in newInstance; the result is used only on the success path.
        mCurrentTab = new Gson().fromJson(getArguments().getString(JSON_TAB_KEY), Tab.class);

        TOAnalytics.setMilestone("screen_add_promo_code");

        return mFragmentView;
    }

    private void configureDialog() {
        getDialog().setTitle("");
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(BACKGROUND_DRAWABLE));

        // The dialog closes only through the cancel button, the back key or a successful apply.
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void createView(View fragment) {
        initializeInvalidCodeTextView(fragment);
        initializeCancelButton(fragment);
        initializePromoCodeEditText(fragment);
        initializeAddPromoCodeButton(fragment);
    }

    private void initializeInvalidCodeTextView(View fragment) {
        mInvalidCodeTextView = fragment.findViewById(R.id.invalid_code_view);
    }

    private void initializeCancelButton(View fragment) {
        View cancelButton = fragment.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard while mFragmentView still has a window token.
                hideKeyboard();
                dismiss();
            }
        });
    }

    private void initializePromoCodeEditText(View fragment) {
        mPromoCodeEditText = (EditText) fragment.findViewById(R.id.promo_code_edit_text);
        mPromoCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard();
                } else {
                    hideKeyboard();
                }
            }
        });
        // Gives the field focus during setup; a focus gain runs the listener above and opens the
        // keyboard.
        mPromoCodeEditText.requestFocus();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, so every exit path
        // calls hideKeyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        mKeyboardShowing = true;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs mFragmentView to be attached, because its window token identifies the window to
        // hide the keyboard from.
        imm.hideSoftInputFromWindow(mFragmentView.getWindowToken(), 0);

        mKeyboardShowing = false;
    }

    private void initializeAddPromoCodeButton(View fragment) {
        View promoCodeButton = fragment.findViewById(R.id.promo_code_button);
        promoCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredPromoCode = mPromoCodeEditText.getText().toString();
                // Codes that fail the local check never reach the server; the invalid-code view is
                // shown straight away.
                if (PromoUtil.getInstance().isValidPromoCode(enteredPromoCode)) {
                    hideKeyboard();

                    applyPromoCode(enteredPromoCode);
                } else {
                    showInvalidCodeText();
                }
            }
        });
    }

    private void applyPromoCode(String enteredPromoCode) {
        // The progress bar stays up until one of the three listener callbacks hides it.
        showProgressBar(mFragmentView);

        PromoController.getInstance().applyPromoCode(enteredPromoCode, new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                hideProgressBar(mFragmentView);

                BaseActivity baseActivity = ((BaseActivity) getActivity());
                // Once back has closed the dialog there is no activity, and only the target hears.
                if (baseActivity != null) {
                    baseActivity.navigateToAwesomeRewards(new Gson().toJson(mCurrentTab));
                }

                // Delivers the request code given to newInstance with an empty Intent, then closes
                // the dialog.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                dismiss();
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                hideProgressBar(mFragmentView);

                // A rejection from the server shows the same message as a failed local check, and
                // the dialog stays open for another try.
                showInvalidCodeText();
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                // On cancel, only the progress bar is removed; no message is shown and the dialog
                // stays open.
                hideProgressBar(mFragmentView);
            }
        });
    }

    private void showInvalidCodeText() {
        mInvalidCodeTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The tab travels as a JSON string in the arguments; the target fragment and request code
     * receive the RESULT_OK callback.
     */
    public static PromoCodeDialogFragment newInstance(Tab tab, Fragment targetFragment, int requestCode) {
        PromoCodeDialogFragment fragment = new PromoCodeDialogFragment();

        String tabJson = new Gson().toJson(tab);
        Bundle args = new Bundle();
        args.putString(JSON_TAB_KEY, tabJson);

        fragment.setArguments(args);

        fragment.setTargetFragment(targetFragment, requestCode);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured because, inside the anonymous Dialog below, this refers to the Dialog rather
        // than the fragment.
        final DialogFragment fragment = this;

        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                // The first back press only closes the keyboard. The next one hides the progress
                // bar and dismisses the dialog, even while an apply request is still pending.
                if (mKeyboardShowing) {
                    hideKeyboard();
                } else {
                    hideProgressBar(mFragmentView);

                    fragment.dismiss();
                }
            }
        };
    }
}
