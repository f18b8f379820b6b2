/*
 * Lets the user request a password reset by entering an email address or a phone number. The reset
 * button validates the entry: an email is sent to passwordReset and the screen goes back on
 * success; a phone number is prefixed with "1", stored as the current user's temporary number and
 * submitted, opening PasswordResetActivity on success. Both buttons are disabled on each click and
 * re-enabled on start, on resume, after invalid input and in every listener callback.
 */
package com.elvitro.cybetec.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.user.LoginSelectActivity;
import com.elvitro.cybetec.activity.user.PasswordResetActivity;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ValidationUtils;
import com.elvitro.tabbedoutsdk.util.ViewUtils;

public class ForgotPasswordFragment extends BaseFragment {

    private View mFragmentView;
    private Button mResetButton;
    private Button mCancelButton;
    private EditText mEntryField;
    private View mFragmentWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        ViewUtils.hideKeyboardOnTouch(mFragmentView);

        mResetButton = (Button)mFragmentView.findViewById(R.id.reset_button);
        mCancelButton = (Button)mFragmentView.findViewById(R.id.cancel_button);
        mEntryField = (EditText)mFragmentView.findViewById(R.id.phone_or_email_field);
        mFragmentWrapper = mFragmentView.findViewById(R.id.fragment_wrapper);

        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled before validating so repeated taps cannot start a
                // second request; each outcome of determineValidity re-enables them.
                preventButtonMultiClick();
                determineValidity();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the buttons disabled; onStart or onResume re-enables them if this
                // screen is shown again.
                preventButtonMultiClick();

                Intent intent = new Intent(getActivity(), LoginSelectActivity.class);
                startActivity(intent);
            }
        });

        return mFragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Buttons disabled by a click that navigated away become usable again when the screen
        // returns.
        enableButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        enableButtons();
    }

    public void preventButtonMultiClick() {
        mResetButton.setEnabled(false);
        mCancelButton.setEnabled(false);
    }

    private void enableButtons() {
        mResetButton.setEnabled(true);
        mCancelButton.setEnabled(true);
    }

    public void determineValidity() {
        // Email is tested first, so only input that fails the email check is considered as a phone
        // number.
        if (ValidationUtils.isValidEmail(mEntryField.getText().toString())) {
            sendEmail();
        } else if (PhoneNumberUtils.isGlobalPhoneNumber(mEntryField.getText().toString())) {
            sendNumber();
        } else {
            // Invalid input re-enables the buttons so the user can correct the entry and retry.
            Toast.makeText(getActivity(), "Please enter valid email or phone number", Toast.LENGTH_SHORT).show();
            enableButtons();
        }
    }

    /**
     * Sends the entered email to passwordReset; success toasts and goes back, and a failure toasts
     * that the email is not found, with buttons re-enabled in every case.
     */
    public void sendEmail() {
        final String email = mEntryField.getText().toString();
        showProgressBar(getView(), "Collecting data...");


        SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                hideProgressBar(getView());
                Toast.makeText(getActivity(), "Collection successful, sending email", Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
                enableButtons();
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                hideProgressBar(getView());
                Toast.makeText(getActivity(), "Please register your email address, this email is not found", Toast.LENGTH_SHORT).show();
                enableButtons();
            }

            @Override
            public void onCancelled(TaskResult result) {
                hideProgressBar(getView());
                enableButtons();
            }
        };

        UserController.getInstance().passwordReset(email, listener);
    }

    public void sendNumber() {
        final UserAccount userAccount = UserController.getInstance().getCurrentUser();
        String number = mEntryField.getText().toString();
        // The digit 1 is prefixed to the typed number, so "5551234567" becomes "15551234567"; that
        // value is both stored on the account and submitted.
        String phoneNumber = "1"+number;
        // The temporary number is set on the live account object now, but the account is only
        // stored back through setCurrentUser after a successful submit.
        userAccount.setTemporaryPhoneNumber(phoneNumber);
        showProgressBar(getView(), "Collecting data...");

        SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                hideProgressBar(getView());
                UserController.getInstance().setCurrentUser(userAccount);
                Toast.makeText(getActivity(), "Collection successful, sending SMS", Toast.LENGTH_SHORT).show();
                // PasswordResetActivity is started first, then this host activity is finished.
                Intent intent = new Intent(getActivity(), PasswordResetActivity.class);
                startActivity(intent);
                finishActivity();
                enableButtons();
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                hideProgressBar(getView());
                // A failed submit only toasts; the account is not stored back, so no navigation
                // happens.
                Toast.makeText(getActivity(), "Collection unsuccessful", Toast.LENGTH_SHORT).show();
                enableButtons();
            }

            @Override
            public void onCancelled(TaskResult result) {
                hideProgressBar(getView());
                enableButtons();
            }
        };

        UserController.getInstance().submitNumberForPasswordReset(phoneNumber, listener);
    }
}
