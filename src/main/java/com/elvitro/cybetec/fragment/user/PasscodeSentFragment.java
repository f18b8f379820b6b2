/*
 * Screen where the user types the passcode sent to their phone. On creation it reads the current
 * user's phone number from UserController, shows it without its first character, and wires four
 * actions. The keyboard Done key and the enter button submit the passcode through sendCode, the
 * resend text asks for a new code through sendPhoneNumber, and the incorrect-number text opens
 * ProfileInfoActivity. Each action first disables all three clickable views through
 * preventButtonMultiClick; they are re-enabled in every SDK callback and again in onResume. A
 * successful check marks the account verified and moves on to VenueListActivity.
 */
package com.elvitro.cybetec.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.user.PhoneVerificationActivity;
import com.elvitro.cybetec.activity.user.ProfileInfoActivity;
import com.elvitro.cybetec.activity.venue.VenueListActivity;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ViewUtils;

public class PasscodeSentFragment extends BaseFragment {

    private View mFragmentView;
    private TextView mPhoneNumberForPasscodeText;
    private TextView mPhoneNumberIncorrectText;
    private TextView mResendText;
    private EditText mPasscodeField;
    private Button mEnterButton;
    /**
     * Set only by sendPhoneNumber and sendCode from the current user. The local of the same name
     * in onCreateView does not touch it, so this holds the full stored number, first character
     * included.
     */
    private String phoneNumber;
    /**
     * Reloaded from UserController before each request; sendCode's success callback mutates this
     * instance and stores it back as the current user.
     */
    private UserAccount userAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_passcode_sent, container, false);
        ViewUtils.hideKeyboardOnTouch(mFragmentView);

        mResendText = (TextView) mFragmentView.findViewById(R.id.resend_text);
        mPhoneNumberForPasscodeText = (TextView) mFragmentView.findViewById(R.id.phone_number_for_passcode_text);
        mPhoneNumberIncorrectText = (TextView) mFragmentView.findViewById(R.id.phone_number_incorrect_text);
        mPasscodeField = (EditText) mFragmentView.findViewById(R.id.passcode_field);
        mEnterButton = (Button) mFragmentView.findViewById(R.id.enter_button);

        userAccount = UserController.getInstance().getCurrentUser();
        String phoneNumber = userAccount.getPhoneNumber();

        /* If there is no phone number, close the activity */
        if (phoneNumber == null) {
            Toast.makeText(getContext(), R.string.unexpected_error_occured, Toast.LENGTH_LONG).show();
            // Posting defers finishActivity until after onCreateView has returned its view, so the
            // activity is not closed while the fragment is still being built.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    finishActivity();
                }
            });
            // The view goes back without any listeners attached, so nothing on it acts before the
            // activity closes.
            return mFragmentView;
        }

        // Drops only the first character, e.g. a stored "+15550100" is shown as "15550100"; the
        // value needs at least one character. Requests still send the full number through the
        // field.
        phoneNumber = phoneNumber.substring(1, phoneNumber.length());

        // Display phone number
        mPhoneNumberForPasscodeText.setText(phoneNumber);

        // underline the text for resend code
        setResendText();

        mPasscodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; returning false for any other action leaves it to
                // the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Disabling comes before the request so a second tap while it runs cannot send
                    // the code twice.
                    preventButtonMultiClick();
                    sendCode();
                    return true;
                }
                return false;
            }
        });
        mEnterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventButtonMultiClick();
                sendCode();
            }
        });
        mResendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventButtonMultiClick();
                sendPhoneNumber();
            }
        });
        mPhoneNumberIncorrectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing calls back from this screen, so the views stay disabled until onResume
                // re-enables them on return.
                preventButtonMultiClick();
                Intent intent = new Intent(getActivity(), ProfileInfoActivity.class);
                startActivity(intent);
            }
        });

        return mFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabling here covers coming back from any activity started by these actions,
        // including the profile screen, which has no callback of its own.
        enableButtons();
    }

    /**
     * Prevents buttons from calling the action multiple times on a single click
     */
    public void preventButtonMultiClick() {
        mEnterButton.setEnabled(false);
        mResendText.setEnabled(false);
        mPhoneNumberIncorrectText.setEnabled(false);
    }

    /**
     * Enables all buttons when results from an action are returned.
     */
    private void enableButtons() {
        mEnterButton.setEnabled(true);
        mResendText.setEnabled(true);
        mPhoneNumberIncorrectText.setEnabled(true);
    }

    /**
     * Requests a fresh code for the current user's number. A progress bar stays up until one of
     * the three callbacks. Success opens PhoneVerificationActivity, failure shows a short toast,
     * and cancellation only restores the views.
     */
    private void sendPhoneNumber() {

        userAccount = UserController.getInstance().getCurrentUser();
        phoneNumber = userAccount.getPhoneNumber();

        showProgressBar(getView(), getString(R.string.resend_code));

        SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                enableButtons();
                hideProgressBar(getView());
                Intent intent = new Intent(getActivity(), PhoneVerificationActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                enableButtons();
                hideProgressBar(getView());
                Toast.makeText(getActivity(), getString(R.string.unable_to_verify), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                enableButtons();
                hideProgressBar(getView());
            }
        };

        UserController.getInstance().verifyUserPhoneNumber(phoneNumber, listener);
    }

    /**
     * Sends the typed passcode with the full stored phone number to verifyPasscode. No local check
     * is made, so an empty field is submitted as an empty string.
     */
    public void sendCode() {

        String passcode = mPasscodeField.getText().toString();

        userAccount = UserController.getInstance().getCurrentUser();
        phoneNumber = userAccount.getPhoneNumber();

        showProgressBar(getView(), getString(R.string.verifying));

        SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                enableButtons();
                // The verified flag is set to the string "yes" and the same number is written
                // back. Storing the account through setCurrentUser lets later reads of the current
                // user see it as verified.
                userAccount.setPhoneNumberVerified("yes");
                userAccount.setPhoneNumber(phoneNumber);
                UserController.getInstance().setCurrentUser(userAccount);
                hideProgressBar(getView());
                Toast.makeText(getActivity(), getString(R.string.verify_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), VenueListActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                enableButtons();
                // The toast is shown before hiding the progress bar; the order has no effect on
                // the result.
                Toast.makeText(getActivity(), getString(R.string.verify_no_success), Toast.LENGTH_SHORT).show();
                hideProgressBar(getView());
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                enableButtons();
                hideProgressBar(getView());
            }
        };

        UserController.getInstance().verifyPasscode(phoneNumber, passcode, listener);
    }

    /**
     * The underline span runs from 0 to the full length, so the whole resend title appears
     * underlined.
     */
    public void setResendText() {
        SpannableString content = new SpannableString(getString(R.string.resend_code_title));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mResendText.setText(content);
    }
}
