/*
 * Runs the registration screen: it inflates an email and password form plus Facebook and Google
 * buttons, and each social button opens its own sign-in fragment inside a wrapper view. The
 * sign-up button validates the form, clears any stored user, registers through the UserController
 * singleton and, on success, uploads a profile update before moving on to profile info. All three
 * buttons are disabled while a request or child flow is running, and callbacks, onStart and
 * onResume turn them back on. Activity results either pass an account-created flag back to the
 * host activity and finish it, or are forwarded to the child fragments.
 */
package com.elvitro.cybetec.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.inf.IntentConstants;
import com.elvitro.cybetec.util.TOLog;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.storage.PreferenceManager;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.ValidationUtils;
import com.elvitro.tabbedoutsdk.util.ViewUtils;
import com.facebook.login.LoginManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The SignUp Fragment will;
 *  - Allow user to create tabbed out account
 */
public class SignUpFragment extends SignInFragment {

    /**
     * Root of the inflated layout, kept so the progress bar can be shown, hidden and checked on it
     * from the click listeners and async callbacks.
     */
    private View mFragmentView;

    // Layouts
    private View mFragmentWrapper;

    // Text
    private TextView mRegistrationText;

    // Fields
    private EditText mEmailField;
    private EditText mPasswordField;
    private EditText mPasswordRetypeField;

    // Buttons
    private View mFacebookButton;
    /**
     * Child sign-in fragments are recreated on every button tap, so these fields hold only the
     * most recent instance.
     */
    private GooglePlusSignInFragment mGooglePlusSignInFragment;
    private View mGoogleSignInButton;
    private FacebookSignInFragment mFacebookSignInFragment;
    private Button mSignUpButton;

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // Retaining the instance keeps this fragment, and the views held in its fields, across a
        // configuration change instead of rebuilding it.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mFragmentView =  inflater.inflate(R.layout.fragment_registration, container, false);
        ViewUtils.hideKeyboardOnTouch(mFragmentView);

        // Find views
        mRegistrationText = (TextView) mFragmentView.findViewById(R.id.registration_prompt_text);
        setRegistrationText(getString(R.string.register));

        mEmailField = (EditText) mFragmentView.findViewById(R.id.registration_email_field);
        mPasswordField = (EditText) mFragmentView.findViewById(R.id.registration_password);
        mPasswordRetypeField = (EditText) mFragmentView.findViewById(R.id.retype_password);
        mFacebookButton = mFragmentView.findViewById(R.id.facebook_registration_button);
        mGoogleSignInButton = mFragmentView.findViewById(R.id.google_plus_registration_button);
        mSignUpButton = (Button) mFragmentView.findViewById(R.id.signup_button);
        mFragmentWrapper = mFragmentView.findViewById(R.id.fragment_wrapper);

        // Masks the typed characters in both password fields.
        mPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        mPasswordRetypeField.setTransformationMethod(new PasswordTransformationMethod());

        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a progress bar is on the screen; otherwise all buttons
                // are disabled, and the fresh child fragment is added to the back stack so Back
                // removes it.
                if (!isProgressBarDisplayed(mFragmentView)) {
                    preventButtonMultiClick();
                    mFacebookSignInFragment = new FacebookSignInFragment();
                    setActiveFragment(mFacebookSignInFragment, true);
                }
            }
        });

        mGoogleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isProgressBarDisplayed(mFragmentView)) {
                    preventButtonMultiClick();
                    mGooglePlusSignInFragment = new GooglePlusSignInFragment();
                    setActiveFragment(mGooglePlusSignInFragment, true);
                }
            }
        });

        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not guarded by the progress check; validation, button disabling and the request
                // all happen inside createCybeTecAccount.
                createCybeTecAccount();
            }
        });

        return mFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // if there's current user info clear it
        UserAccount userAccount = UserController.getInstance().getCurrentUser();
        // A user who is already authenticated when the screen resumes is fully signed out: stored
        // preferences, the controller's current user and the Facebook session are all cleared, so
        // registration starts from an empty account.
        if (userAccount.isAuthenticated()) {
            PreferenceManager.getInstance().clear();
            UserController.getInstance().clearCurrentUser();
            LoginManager.getInstance().logOut();
        }

        // Buttons disabled by an earlier tap stay disabled until this, onStart or a request
        // callback enables them again.
        enableLoginButtons();
    }

    @Override
    public void onStart() {
        super.onStart();

        enableLoginButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // On RESULT_OK the created flag is copied into a fresh intent, defaulting to false
            // when data is null or lacks the extra, and the host activity finishes with RESULT_OK;
            // any other result code only drops the temporary user and leaves the screen open.
            case 1:
                boolean incomingExtraAccountIsCreated = false;
                if (resultCode == android.app.Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    if (data != null) {
                        incomingExtraAccountIsCreated = data.getBooleanExtra("com.elvitro.cybetec.intent.EXTRA_ACCOUNT_IS_CREATED", false);
                    }
                    intent.putExtra("com.elvitro.cybetec.intent.EXTRA_ACCOUNT_IS_CREATED", incomingExtraAccountIsCreated);
                    getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    // failure, drop the temporary user
                    UserController.getInstance().clearTemporaryUser();
                    break;
                }

                break;
            // The activity finishes with RESULT_CANCELED, passing the same data on, only when the
            // extras carry BACK_PRESSED_ON_LICENSE as true; any other terms result does nothing.
            case IntentConstants.REQUEST_TERMS_AND_CONDITIONS:
                if(data != null && data.getExtras() != null) {
                    if(data.getExtras().getBoolean("BACK_PRESSED_ON_LICENSE")) {
                        getActivity().setResult(android.app.Activity.RESULT_CANCELED, data);
                        getActivity().finish();
                    }
                }
                break;

            default:
                // Currently there is no catch for activity results
                // call children just in case
                callChildren(requestCode, resultCode, data);
                break;
        }
    }

    private void callChildren(int requestCode, int resultCode, Intent data) {
        // Both the list and each entry are null-checked, and every remaining child receives the
        // same three arguments unchanged.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(fragments != null) {
            for(Fragment fragment: fragments) {
                if(fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Public, so a child fragment can lock the screen too; enableLoginButtons is the matching
     * unlock.
     */
    public void preventButtonMultiClick() {
        mGoogleSignInButton.setEnabled(false);
        mFacebookButton.setEnabled(false);
        mSignUpButton.setEnabled(false);
    }

    private void enableLoginButtons() {
        mGoogleSignInButton.setEnabled(true);
        mFacebookButton.setEnabled(true);
        mSignUpButton.setEnabled(true);
    }

    /**
     * Sets message indicating whether to login or register
     *
     * @param registrationText String indicating whether registering or logging in
     */
    public void setRegistrationText(final String registrationText) {
        mRegistrationText.setText(registrationText);
    }

    // GUI
    private void setActiveFragment(final Fragment f, boolean inBackStack) {
        // Nothing happens if the fragment is already visible. Before the swap, the temporary user
        // and profile photo are cleared so the new sign-in flow does not pick up data from an
        // earlier attempt.
        if (!f.isVisible()) {
            mFragmentWrapper.setVisibility(View.VISIBLE);
            // Clear any data that might have been left over, or was about to be set
            UserController.getInstance().clearTemporaryUser();
            UserController.getInstance().clearProfilePhoto();

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(mFragmentWrapper.getId(), f);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            if (inBackStack) {
                ft.addToBackStack(null);
            }
            // Unlike commit, this does not throw when the activity state has already been saved,
            // but the change may then be lost if that state is restored.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Only hides the wrapper; the child fragment stays attached in the child fragment manager.
     */
    public void hideActiveFragment() {
        mFragmentWrapper.setVisibility(View.GONE);
    }

    // Helper method to validate form fields
    private boolean validRegistrationFields() {
        // Checks run in a fixed order, and only the first failure shows a toast. For example, a
        // valid email with password and retype both "abc12" passes the emptiness checks and then
        // fails the length check, since 5 < 6.
        boolean valid = false;

        // Store values at time of the registration attempt.
        String email = mEmailField.getText().toString().trim();
        // Both passwords are trimmed before the checks, so " secret1" and "secret1" count as equal
        // and as seven characters long.
        String password = mPasswordField.getText().toString().trim();
        String retypePassword = mPasswordRetypeField.getText().toString().trim();

        // Check for a valid email address.
        if (!ValidationUtils.isValidEmail(email)) {
            Toast.makeText(getActivity(), getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(retypePassword)) {
            Toast.makeText(getActivity(), getString(R.string.retype_password), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(getActivity(), getString(R.string.minimum_length), Toast.LENGTH_SHORT).show();
        } else if (!password.equals(retypePassword)) {
            Toast.makeText(getActivity(), getString(R.string.retyped_match), Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    private void createCybeTecAccount() {
        // Invalid input leaves everything untouched. Valid input locks the buttons, wipes stored
        // preferences and the current user, then shows the progress bar before registration
        // starts.
        if (validRegistrationFields()) {
            preventButtonMultiClick();
            // if there's current user info clear it
            PreferenceManager.getInstance().clear();
            UserController.getInstance().clearCurrentUser();
            showProgressBar(mFragmentView, getString(R.string.registering_account));
            createProfile();
        }
    }

    private void createProfile() {
        // Success chains straight into updateProfile(false) and then launchProfileInfo. Failure
        // and cancel re-enable the buttons and hide the progress bar, even when the fragment is
        // detached.
        SdkAsyncTaskListener profileCallback = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                updateProfile(false);
                enableLoginButtons();
                launchProfileInfo();
                hideProgressBar(mFragmentView);
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                hideProgressBar(mFragmentView);
                enableLoginButtons();
                if (!isAdded()) {
                    return;
                }
                // The generic message gets the return code appended, for example "… (500)". Code
                // 1503 replaces the whole message instead of adding to it.
                String message = getString(R.string.problem_create_user_profile_message) + " (" + taskResult.getReturnCode() + ")";
                // 1503: account already exists
                if(taskResult.getReturnCode() == 1503) {
                    message = getString(R.string.account_already_exist_error_message);
                }
                ActionUtils.showDefaultToast(new WeakReference<>(getActivity()), message);
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                enableLoginButtons();
                hideProgressBar(mFragmentView);
            }
        };

        // The account is filled in before registering: the trimmed email becomes the username and
        // the preferred tip comes from an integer resource.
        final UserAccount userAccount = UserController.getInstance().getCurrentUser();
        userAccount.setUsername(mEmailField.getText().toString().trim());
        userAccount.setPreferredTip(getResources().getInteger(R.integer.default_tip_percentage));

        // Regardless of the initial login strategy, defer to the profile info to decide which
        // way we'll try to register the user
        if (!TextUtils.isEmpty(userAccount.getGoogleToken())) {
            UserController.getInstance().registerUser(userAccount, userAccount.getGoogleToken(), profileCallback);

        } else if (!TextUtils.isEmpty(userAccount.getFacebookToken())) {
            UserController.getInstance().registerUser(userAccount, userAccount.getFacebookToken(), profileCallback);

        } else if (!TextUtils.isEmpty(mPasswordField.getText().toString())) {
            UserController.getInstance().registerUser(userAccount, mPasswordField.getText().toString(), profileCallback);

        } else {
            // Only logs; registerUser is not called, so none of the profileCallback methods run.
            TOLog.e("Can't create profile, no credentials...");
        }
    }

    /**
     * Uploads the controller's current user state. The finish flag only decides whether a
     * successful upload also shows a toast, sets a fade transition and closes the activity.
     */
    private void updateProfile(final boolean finish) {
        // Show progress bar
        showProgressBar(mFragmentView, getString(R.string.updating_account));

        SdkAsyncTaskListener profileUpdateCallback = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                enableLoginButtons();
                hideProgressBar(mFragmentView);

                // Once detached, getActivity cannot be used, so a late success only resets the
                // buttons and progress bar. When still attached, the result is always RESULT_OK
                // with the created flag set to false.
                if(isAdded()) {
                    Intent returningIntent = new Intent();
                    returningIntent.putExtra("com.elvitro.cybetec.intent.EXTRA_ACCOUNT_IS_CREATED", false);
                    getActivity().setResult(android.app.Activity.RESULT_OK, returningIntent);

                    // From createProfile this is false, so the activity stays open with only its
                    // result set, and launchProfileInfo continues the flow.
                    if (finish) {
                        ActionUtils.showDefaultToast(new WeakReference<>(getActivity()), getString(R.string.account_updated_message));
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finishActivity();
                    }
                }
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                enableLoginButtons();
                hideProgressBar(mFragmentView);
                // As in registration, the message for code 1503 replaces the generic text. Any
                // other code is appended in parentheses.
                if(isAdded()) {
                    hideProgressBar(mFragmentView);
                    String message = getString(R.string.problem_update_user_profile_message) + " (" + taskResult.getReturnCode() + ")";
                    // 1503: account already exists
                    if(taskResult.getReturnCode() == 1503) {
                        message = getString(R.string.account_already_exist_error_message);
                    }
                    ActionUtils.showDefaultToast(new WeakReference<>(getActivity()), message);
                }
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                enableLoginButtons();
                hideProgressBar(mFragmentView);
            }
        };

        // The request is asynchronous; its result comes back only through profileUpdateCallback.
        UserController.getInstance().uploadUserUpdate(profileUpdateCallback);
    }
}
