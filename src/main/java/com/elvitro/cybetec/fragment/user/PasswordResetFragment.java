/*
 * Form for finishing a password reset with a texted passcode and a new password typed twice. The
 * enter button first runs validPasswordResetFields, which shows a toast for the first rule that
 * fails. Only when all rules pass is the button disabled and sendPasscode called. That submits the
 * passcode, new password and the current user's temporary phone number to UserController. Success
 * steps back two screens and clears stored preferences and the current user; failure re-enables
 * the button with a toast.
 */
package com.elvitro.cybetec.fragment.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.storage.PreferenceManager;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ViewUtils;

public class PasswordResetFragment extends BaseFragment {

    private View mFragmentView;
    private EditText mPasscodeField;
    private EditText mPasswordField;
    private EditText mPasswordReentryField;
    private Button mEnterButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_password_reset, container, false);
        ViewUtils.hideKeyboardOnTouch(mFragmentView);

        mPasscodeField = (EditText) mFragmentView.findViewById(R.id.passcode_field);
        mPasswordField = (EditText) mFragmentView.findViewById(R.id.password_field);
        // Masks the typed characters in both password fields.
        mPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        mPasswordReentryField = (EditText) mFragmentView.findViewById(R.id.passwordreentry_field);
        mPasswordReentryField.setTransformationMethod(new PasswordTransformationMethod());
        mEnterButton = (Button) mFragmentView.findViewById(R.id.enter_button);

        mEnterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before disabling, so invalid input leaves the button usable for
                // another try.
                if (validPasswordResetFields()) {
                    preventButtonMultiClick();
                    sendPasscode();
                }
            }
        });

        return mFragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both onStart and onResume re-enable, so the button is usable whenever the screen returns
        // to the foreground.
        enableButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        enableButtons();
    }

    /**
     * Prevents buttons from calling the action multiple times on a single click
     */
    public void preventButtonMultiClick() {
        mEnterButton.setEnabled(false);
    }

    /**
     * Enables all buttons when results from an action are returned.
     */
    private void enableButtons() {
        mEnterButton.setEnabled(true);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. For example, "abc12"
     * typed in both password fields passes the empty checks, then fails length 5 < 6 and shows the
     * minimum-length toast. "abcdef" against "abcdeg" passes length and shows the mismatch toast.
     */
    private boolean validPasswordResetFields() {
        boolean isValid = false;

        String passcode = mPasscodeField.getText().toString();
        String password = mPasswordField.getText().toString();
        String retypePassword = mPasswordReentryField.getText().toString();

        if (TextUtils.isEmpty(passcode)) {
            // empty passcode field
            Toast.makeText(getActivity(), "Please enter your passcode", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            // blank password field
            Toast.makeText(getActivity(), getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(retypePassword)) {
            // blank retype password field
            Toast.makeText(getActivity(), getString(R.string.retype_password), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            // password has less than 6 characters
            Toast.makeText(getActivity(), getString(R.string.minimum_length), Toast.LENGTH_SHORT).show();
        } else if (!password.equals(retypePassword)) {
            // The comparison is exact and case-sensitive.
            Toast.makeText(getActivity(), getString(R.string.retyped_match), Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void sendPasscode() {

        UserAccount userAccount = UserController.getInstance().getCurrentUser();

        // Uses the temporary number, not getPhoneNumber, as the number for the reset.
        final String temporaryPhoneNumber = userAccount.getTemporaryPhoneNumber();
        Log.d("PasswordResetFragment", "Temporary Number is :" + temporaryPhoneNumber);

        String passcode = mPasscodeField.getText().toString();
        String password = mPasswordField.getText().toString();

        // The progress bar stays up until one of the listener callbacks hides it.
        showProgressBar(getView(), "Resetting password...");

        SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                // The callback can arrive after the fragment has left its activity, so UI work
                // runs only while both activity and view exist.
                if (getActivity() != null && getView() != null) {
                    enableButtons();
                    hideProgressBar(getView());
                    // Two back presses unwind two steps of the back stack, this screen and the one
                    // before it.
                    getActivity().onBackPressed();
                    getActivity().onBackPressed();
                }
                // Clearing runs outside the guard, so stored preferences and the current user are
                // cleared on success even when the screen is gone.
                PreferenceManager.getInstance().clear();
                UserController.getInstance().clearCurrentUser();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Password reset successful", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                // Once detached, failure is ignored entirely and no toast is shown.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                enableButtons();
                hideProgressBar(getView());
                Toast.makeText(getActivity(), "Password reset unsuccessful", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                // Cancellation restores the screen without any message.
                hideProgressBar(getView());
                enableButtons();
            }
        };

        UserController.getInstance().submitCodeForPasswordReset(temporaryPhoneNumber, passcode, password, listener);
    }
}
