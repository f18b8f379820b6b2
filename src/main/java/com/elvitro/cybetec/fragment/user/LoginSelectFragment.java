/*
 * Runs the login landing screen: it inflates the layout, hides the action bar, and wires click
 * handlers for Facebook, Google, registration, forgot-password and email-or-phone login. Social
 * sign-in screens are child fragments placed into a wrapper view through the child fragment
 * manager, and a back press pops them again. Email-or-phone login checks the input, shows a
 * progress bar and calls UserController. A success ends in loadFeaturesAndFinish, code 1504 offers
 * registration, code 1203 opens a password reset dialog, and any other failure shows a toast.
 * Results for the EULA and registration request codes are handled here, and other request codes
 * are passed to the child fragments.
 */
package com.elvitro.cybetec.fragment.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.activity.user.ForgotPasswordActivity;
import com.elvitro.cybetec.activity.user.RegistrationActivity;
import com.elvitro.cybetec.preferences.InternalState;
import com.elvitro.cybetec.util.PhoneUtils;
import com.elvitro.cybetec.util.TOLog;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.fragment.OnBackPressedListener;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.storage.PreferenceManager;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.ErrorUtils;
import com.elvitro.tabbedoutsdk.util.NavigationUtils;
import com.elvitro.tabbedoutsdk.util.ValidationUtils;
import com.elvitro.tabbedoutsdk.util.ViewUtils;
import com.facebook.login.LoginManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Fragment used for the first Login Landing screen. The {@link android.support.v4.app.FragmentManager}
 * will be managed by this Fragment to handle the user's transition to different fragments.
 */
public class LoginSelectFragment extends SignInFragment implements OnBackPressedListener {

    /**
     * Request codes matched in onActivityResult. Any other code falls through to callChildren.
     */
    private static final int REQUEST_CODE_REGISTER = 1;
    private static final int REQUEST_CODE_EULA = 4;
    /**
     * Extra key read from the registration result and copied into this activity's own result,
     * defaulting to false.
     */
    private static final String EXTRA_ACCOUNT_IS_CREATED = "com.elvitro.cybetec.intent.EXTRA_ACCOUNT_IS_CREATED";

    /**
     * Defaults
     */
    private EditText mEmailField;
    private EditText mPasswordField;
    /**
     * A new instance is created on each Google or Facebook click, so these fields hold only the
     * latest one.
     */
    private GooglePlusSignInFragment mGooglePlusSignInFragment;
    private FacebookSignInFragment mFacebookSignInFragment;
    private ImageView mErrorIcon;
    /**
     * Layout
     */
    private View mFragmentView;
    /**
     * Container whose id hosts the child sign-in fragment. setActiveFragment makes it visible and
     * hideActiveFragment hides it.
     */
    private View mFragmentWrapper;
    private View mFacebookButton;
    private View mGoogleSignInButton;
    /**
     * Only hidden, in goBack.
     */
    private View mGoButton;
    private Button mLoginButton;
    private TextView mForgotPasswordText;
    private TextView mNoAccountText;
    private TextView mHeaderText;
    private TextView mEntryPromptOneText;
    private TextView mEntryPromptTwoText;
    private TextView mOrText;
    private View mFragmentParentView;
    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // The fragment instance survives configuration changes, so these fields keep their
        // objects. Views are still rebuilt by onCreateView each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before inflation. It casts the host to ActionBarActivity, so any other host throws
        // ClassCastException here.
        disableActionBar();

        mFragmentView = inflater.inflate(R.layout.fragment_login_select, container, false);

        // Touching outside an input dismisses the soft keyboard.
        ViewUtils.hideKeyboardOnTouch(mFragmentView);
        mFragmentParentView = getView();
        mHeaderText = (TextView) mFragmentView.findViewById(R.id.header_text);
        mEntryPromptOneText = (TextView) mFragmentView.findViewById(R.id.entry_prompt_one_text);
        mEntryPromptTwoText = (TextView) mFragmentView.findViewById(R.id.entry_prompt_two_text);
        mOrText = (TextView) mFragmentView.findViewById(R.id.or_text);
        mForgotPasswordText = (TextView) mFragmentView.findViewById(R.id.forgot_link);
        mNoAccountText = (TextView) mFragmentView.findViewById(R.id.no_account);
        // Initial prompt texts. toggleErrorMessaging later swaps both prompts for login-specific
        // ones.
        setHeaderText(getString(R.string.select_login_method));
        setEntryPromptOneText(getString(R.string.entry_prompt_one));
        setEntryPromptTwoText(getString(R.string.entry_prompt_two));
        setOrText(getString(R.string.or));
        setForgotPasswordText();
        setNoAccountText();
        mEmailField = (EditText) mFragmentView.findViewById(R.id.email_field);
        mPasswordField = (EditText) mFragmentView.findViewById(R.id.passcode_field);
        // Masks the typed password characters.
        mPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        mFacebookButton = mFragmentView.findViewById(R.id.facebook_login_button);
        mGoogleSignInButton = mFragmentView.findViewById(R.id.google_plus_sign_in_button);
        mGoButton = mFragmentView.findViewById(R.id.fab_button_next);
        mLoginButton = (Button) mFragmentView.findViewById(R.id.login_button);
        mFragmentWrapper = mFragmentView.findViewById(R.id.fragment_wrapper);

        // While the progress bar is showing, a click does nothing. Otherwise the three login
        // buttons are disabled and a fresh Facebook fragment is put into the wrapper with a
        // back-stack entry.
        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isProgressBarDisplayed(mFragmentView)){
                    //This prevents users from click login buttons while the progress bar is loading
                } else {
                    preventButtonMultiClick();
                    mFacebookSignInFragment = new FacebookSignInFragment();
                    setActiveFragment(mFacebookSignInFragment, true);
                }
            }
        });
        // Same guard and flow as Facebook, using a new Google sign-in fragment.
        mGoogleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isProgressBarDisplayed(mFragmentView)){
                    //This prevents users from click login buttons while the progress bar is loading
                } else {
                    preventButtonMultiClick();
                    mGooglePlusSignInFragment = new GooglePlusSignInFragment();
                    setActiveFragment(mGooglePlusSignInFragment, true);
                }
            }
        });
        // Registration is launched with startActivity, so no request code comes back from this
        // path.
        mNoAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isProgressBarDisplayed(mFragmentView)){
                    //This prevents users from click login buttons while the progress bar is loading
                } else {
                    preventButtonMultiClick();
                    // Load account registration
                    Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                    startActivity(intent);
                }
            }
        });
        // No progress-bar guard here. Input checks happen inside signInWithEmailOrPhone.
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithEmailOrPhone();
            }
        });
        // The forgot-password text is never disabled by preventButtonMultiClick, so this
        // progress-bar check is its only guard.
        mForgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isProgressBarDisplayed(mFragmentView)){
                    //This prevents users from clicking forgot password button while the progress bar is displayed
                } else {
                    preventButtonMultiClick();
                    Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
                    startActivity(intent);
                }
            }
        });

        return mFragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Buttons disabled by an earlier click become usable again once the screen is back in
        // front.
        enableLoginButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * If a user is still authenticated when the login screen resumes, clear the stored
         * preferences, the current user and the Facebook login.
         */
        UserAccount userAccount = UserController.getInstance().getCurrentUser();
        // Reaching the login screen with an authenticated user wipes stored preferences, the
        // current user and the Facebook session, so login always starts signed out. Next, if
        // NavigationUtils says the accepted license version is out of date, the EULA screen is
        // opened with REQUEST_CODE_EULA.
        if (userAccount.isAuthenticated()) {
            PreferenceManager.getInstance().clear();
            UserController.getInstance().clearCurrentUser();
            LoginManager.getInstance().logOut();
        }
        // On resume, check if EULA is current and load the activity in response
        if(NavigationUtils.shouldForceUserToAcceptEula(getActivity(), InternalState.getLastVersionCodeWithAcceptedLicense(getActivity()))) {
            ((BaseActivity)getActivity()).navigateToEulaForResult(REQUEST_CODE_EULA);
        }
        // Re-enabled after returning from registration, forgot-password or the EULA screen, which
        // were opened after preventButtonMultiClick disabled the buttons.
        enableLoginButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code picks the branch. Unknown codes are forwarded to child fragments.
        switch (requestCode) {
            case REQUEST_CODE_EULA:
                // Only when the license screen reports a back press does this activity finish, as
                // RESULT_CANCELED with the same data. Otherwise the user stays here.
                if(data != null && data.getExtras() != null && data.getExtras().getBoolean("BACK_PRESSED_ON_LICENSE")) {
                    getActivity().setResult(Activity.RESULT_CANCELED, data);
                    getActivity().finish();
                }
                break;
            case REQUEST_CODE_REGISTER:
                // On RESULT_OK, the account-created flag is copied into a new intent and the
                // activity finishes with RESULT_OK. The flag is false when data is null or lacks
                // the extra. Any other result code discards the temporary user built during
                // registration.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    boolean incomingExtraAccountIsCreated = false;

                    if (data != null) {
                        incomingExtraAccountIsCreated = data.getBooleanExtra(EXTRA_ACCOUNT_IS_CREATED, false);
                    }

                    intent.putExtra(EXTRA_ACCOUNT_IS_CREATED, incomingExtraAccountIsCreated);

                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    // Delete the incoming temporary user account
                    UserController.getInstance().clearTemporaryUser();
                }
                break;
            default:
                // Every non-null child fragment receives the result, whatever its request code.
                callChildren(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Hides the default Action Bar.
     */
    private void disableActionBar() {
        // Needs a support action bar on the host. A null one would throw NullPointerException at
        // hide().
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.hide();
    }

    /**
     * Disables only the Google, Facebook and login buttons. The text links rely on the
     * progress-bar check instead.
     */
    public void preventButtonMultiClick() {
        mGoogleSignInButton.setEnabled(false);
        mFacebookButton.setEnabled(false);
        mLoginButton.setEnabled(false);
    }

    private void enableLoginButtons() {
        mGoogleSignInButton.setEnabled(true);
        mFacebookButton.setEnabled(true);
        mLoginButton.setEnabled(true);
    }

    private void callChildren(final int requestCode, final int resultCode, final Intent data) {
        // The support library can return null here or keep null slots for removed fragments, so
        // both are skipped.
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    private void setActiveFragment(Fragment fragment, boolean addToBackStack) {
        // A newly created fragment is not yet added, so it is not visible and passes this check.
        // Before swapping, the temporary user and profile photo are cleared so the new sign-in
        // starts empty.
        if(!fragment.isVisible()) {
            mFragmentWrapper.setVisibility(View.VISIBLE);
            UserController.getInstance().clearTemporaryUser();
            UserController.getInstance().clearProfilePhoto();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Replaces whatever child is in the wrapper. The back-stack entry lets goBack or a
            // back press return to the selection screen.
            transaction.replace(mFragmentWrapper.getId(), fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

            if (addToBackStack) {
                transaction.addToBackStack(null);
            }

            // Allows a commit after the state was saved without throwing, at the cost that the
            // change may be lost if the state is restored.
            transaction.commitAllowingStateLoss();
            // The commit only schedules the transaction, so the buttons are re-enabled before the
            // child fragment actually appears.
            enableLoginButtons();
        }
    }

    /**
     * Hide the active fragment
     */
    public void hideActiveFragment() {
        // Only hides the wrapper. The child fragment stays attached and on the back stack.
        mFragmentWrapper.setVisibility(View.GONE);
    }

    public void setHeaderText(String headerText) {
        mHeaderText.setText(headerText);
    }

    public void setEntryPromptOneText(String entryPromptOneText){
        mEntryPromptOneText.setText(entryPromptOneText);
    }

    public void setEntryPromptTwoText(String entryPromptTwoText){
        mEntryPromptTwoText.setText(entryPromptTwoText);
    }

    public void setOrText(String orText) {
        mOrText.setText(orText);
    }

    public void setForgotPasswordText(){
        SpannableString content = new SpannableString(getString(R.string.forgot_password));
        // Underlines the whole forgot-password string.
        content.setSpan(new UnderlineSpan(),0,content.length(),0);
        mForgotPasswordText.setText(content);
    }

    public void toggleErrorMessaging(){
        // Looked up on first use, not in onCreateView. Called when the user declines to create an
        // account after code 1504.
        mErrorIcon = (ImageView)mFragmentView.findViewById(R.id.error_icon);
        mErrorIcon.setVisibility(View.VISIBLE);
        setEntryPromptOneText(getString(R.string.login_prompt_one));
        setEntryPromptTwoText(getString(R.string.login_prompt_two));
    }

    public void setNoAccountText(){
        SpannableString content = new SpannableString(getString(R.string.no_account));
        // Underlining starts at character index 23 and runs to the end, leaving the first 23
        // characters plain. A string shorter than 23 characters throws IndexOutOfBoundsException.
        content.setSpan(new UnderlineSpan(),23,content.length(),0);
        mNoAccountText.setText(content);
    }

    @Override
    public void goBack() {
        clearChildBackStack();
        setHeaderText(getString(R.string.select_login_method));
        mGoButton.setVisibility(View.GONE);
    }

    public int getInnerFragmentId() {
        // Exposes the wrapper id as the container for inner fragments.
        return mFragmentWrapper.getId();
    }

    private void clearChildBackStack() {
        FragmentManager childFragmentManager = getChildFragmentManager();

        // popBackStack is asynchronous, so the entry count does not drop during the loop. One pop
        // is queued per entry that existed: with 2 entries, 2 pops are queued.
        for (int i = 0; i < childFragmentManager.getBackStackEntryCount(); ++i) {
            childFragmentManager.popBackStack();
        }
    }

    // Dispatch the auth call for either the email or phone
    private void signInWithEmailOrPhone() {

        // One field accepts either an email or a phone number. A valid email takes priority, and
        // the phone branch is used only when the text is not an email.
        String emailValue = mEmailField.getText().toString();
        String emailValueCleanedForPhoneNumber = PhoneUtils.getCleanPhoneNumber(emailValue);
        boolean isGlobalPhoneNumber = PhoneNumberUtils.isGlobalPhoneNumber(emailValueCleanedForPhoneNumber);
        // A leading 1 is always prepended: a cleaned value of 5125550100 is sent as 15125550100.
        String phoneValue = "1" + emailValueCleanedForPhoneNumber;

        String passwordValue = mPasswordField.getText().toString();

        // Rejected only when the text is neither an email nor a phone-shaped number. The password
        // must be non-empty, and no other password rule is checked here.
        if (!ValidationUtils.isValidEmail(emailValue) && !isGlobalPhoneNumber) {
            ActionUtils.showDefaultToast(new WeakReference<Context>(getActivity()), getString(R.string.please_enter_valid_email_message));
        } else if (TextUtils.isEmpty(passwordValue)) {
            ActionUtils.showDefaultToast(new WeakReference<Context>(getActivity()), getString(R.string.please_enter_valid_password_message));
        } else {

            // While this progress bar is shown, the social, registration and forgot-password
            // clicks are ignored.
            showProgressBar(getView(), "Logging in...");

            // Check entry method and call proper method to authenticate
            if(ValidationUtils.isValidEmail(emailValue)) {
                // Authenticates by email. The callbacks arrive later, possibly after the fragment
                // has left its activity.
                UserController.getInstance().authenticateUser(emailValue, passwordValue, new SdkAsyncTaskListener() {

                    @Override
                    public void onSuccess(TaskResult taskResult) {
                        // Buttons and progress bar are reset before the isAdded check, so they are
                        // cleared even when the rest of the success path is skipped.
                        enableLoginButtons();
                        hideProgressBar(mFragmentParentView);
                        // The reply can come after the screen has closed.
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        // The fade transition is set first, then the inherited tip and feature
                        // steps run, which end in finishing the screen.
                        requestNewPreferredTipIfNeccesary();
                        loadFeaturesAndFinish();
                    }

                    @Override
                    public void onFailure(TaskResult taskResult) {
                        hideProgressBar(getView());
                        enableLoginButtons();
                        if (!isAdded()) {
                            return;
                        }
                        // 1504 offers registration, 1203 starts a password reset for the typed
                        // email, and any other code shows the can't-login toast.
                        if (taskResult.getReturnCode() == 1504) {
                            //1504 = user account not found
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.create_account)
                                    .setMessage(getString(R.string.create_account_details))
                                    .setPositiveButton(R.string.tosdk_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Load account registration
                                            Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                                            startActivity(intent);
                                            hideProgressBar(getView());
                                        }
                                    })
                                    .setNegativeButton(R.string.tosdk_no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining registration shows the error icon and
                                            // swaps in the login prompts.
                                            toggleErrorMessaging();
                                            hideProgressBar(getView());
                                        }
                                    })
                                    .create();
                            alertDialog.show();
                        } else if (taskResult.getReturnCode() == 1203) {
                            //shows password reset dialog
                            SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
                                @Override
                                public void onSuccess(TaskResult result) {
                                    enableLoginButtons();
                                    // Activity reference can be null by the time this request completes.
                                    if (getActivity() == null) {
                                        TOLog.e("activity is null");
                                    } else {
                                        hideProgressBar(mFragmentParentView);
                                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.password_reset)
                                                .setMessage(getString(R.string.please_check_reset_instructions))
                                                .setPositiveButton(R.string.tosdk_ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create();
                                        alertDialog.show();
                                    }
                                }

                                @Override
                                public void onFailure(TaskResult result) {
                                    enableLoginButtons();
                                    // Activity reference can be null by the time this request completes.
                                    if (getActivity() == null) {
                                        TOLog.e("activity is null");
                                    } else {
                                        hideProgressBar(mFragmentParentView);
                                        String message;
                                        // The failure message is chosen by code. Code 1 inserts
                                        // the task's result into a formatted string, 1504 uses the
                                        // account-missing text, 1202 is converted by ErrorUtils,
                                        // and any other code shows the server's return message.
                                        switch (result.getReturnCode()) {
                                            case 1:
                                                message = String.format(getString(R.string.error_during_password_reset), result.getResult());
                                                break;
                                            case 1504:
                                                message = getString(R.string.password_reset_account_does_not_exist);
                                                break;
                                            case 1202:
                                                message = ErrorUtils.getMessageTextConvertedFromReturnCode(getActivity(), result);
                                                break;
                                            default:
                                                message = result.getReturnMessage();
                                                break;
                                        }
                                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.password_reset)
                                                .setMessage(message)
                                                .setPositiveButton(R.string.tosdk_ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create();
                                        alertDialog.show();
                                    }
                                }

                                @Override
                                public void onCancelled(TaskResult result) {
                                    enableLoginButtons();
                                    hideProgressBar(mFragmentParentView);
                                }
                            };
                            // Uses the host activity's fragment manager, not the child manager
                            // that holds the sign-in screens.
                            PasswordResetDialogFragment.showDialog(getFragmentManager(), emailValue, listener);
                        } else {
                            hideProgressBar(mFragmentParentView);
                            showCantLoginMessage();
                        }
                    }

                    // A cancelled email login changes nothing, so the progress bar and buttons
                    // stay as they are.
                    @Override
                    public void onCancelled(TaskResult taskResult) {
                    }

                });
            } else if (isGlobalPhoneNumber) {
                // Phone path: sends the 1-prefixed number and mirrors the email callbacks. The
                // password reset here is keyed by the phone value.
                UserController.getInstance().authenticateUserWithPhoneNumber(phoneValue, passwordValue, new SdkAsyncTaskListener() {

                    @Override
                    public void onSuccess(TaskResult taskResult) {
                        enableLoginButtons();
                        hideProgressBar(mFragmentParentView);
                        // The reply can come after the screen has closed.
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        requestNewPreferredTipIfNeccesary();
                        loadFeaturesAndFinish();
                    }

                    @Override
                    public void onFailure(TaskResult taskResult) {
                        enableLoginButtons();
                        hideProgressBar(getView());
                        if (!isAdded()) {
                            return;
                        }
                        // Same handling as the email path: 1504 offers registration, 1203 opens
                        // the password reset dialog, and any other code shows the can't-login
                        // toast.
                        if (taskResult.getReturnCode() == 1504) {
                            //1504 = user account not found
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.create_account)
                                    .setMessage(getString(R.string.create_account_details))
                                    .setPositiveButton(R.string.tosdk_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Load account registration
                                            Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                                            startActivity(intent);
                                            hideProgressBar(getView());
                                        }
                                    })
                                    .setNegativeButton(R.string.tosdk_no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            toggleErrorMessaging();
                                            hideProgressBar(getView());
                                        }
                                    })
                                    .create();
                            alertDialog.show();
                        } else if (taskResult.getReturnCode() == 1203) {
                            //shows password reset dialog
                            SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
                                // Reset success shows the check-instructions dialog only while the
                                // fragment still has an activity.
                                @Override
                                public void onSuccess(TaskResult result) {
                                    // Activity reference can be null by the time this request completes.
                                    if (getActivity() == null) {
                                        TOLog.e("activity is null");
                                    } else {
                                        hideProgressBar(mFragmentParentView);
                                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.password_reset)
                                                .setMessage(getString(R.string.please_check_reset_instructions))
                                                .setPositiveButton(R.string.tosdk_ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create();
                                        alertDialog.show();
                                    }
                                }

                                @Override
                                public void onFailure(TaskResult result) {
                                    enableLoginButtons();
                                    // Activity reference can be null by the time this request completes.
                                    if (getActivity() == null) {
                                        TOLog.e("activity is null");
                                    } else {
                                        hideProgressBar(mFragmentParentView);
                                        String message;
                                        // Same code-to-message mapping as the email branch's reset
                                        // failure.
                                        switch (result.getReturnCode()) {
                                            case 1:
                                                message = String.format(getString(R.string.error_during_password_reset), result.getResult());
                                                break;
                                            case 1504:
                                                message = getString(R.string.password_reset_account_does_not_exist);
                                                break;
                                            case 1202:
                                                message = ErrorUtils.getMessageTextConvertedFromReturnCode(getActivity(), result);
                                                break;
                                            default:
                                                message = result.getReturnMessage();
                                                break;
                                        }
                                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.password_reset)
                                                .setMessage(message)
                                                .setPositiveButton(R.string.tosdk_ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create();
                                        alertDialog.show();
                                    }
                                }

                                @Override
                                public void onCancelled(TaskResult result) {
                                    enableLoginButtons();
                                    hideProgressBar(mFragmentParentView);
                                }
                            };
                            // The reset dialog receives the 1-prefixed phone value, not the raw
                            // text the user typed.
                            PasswordResetDialogFragment.showDialog(getFragmentManager(), phoneValue, listener);
                        } else {
                            enableLoginButtons();
                            hideProgressBar(mFragmentParentView);
                            showCantLoginMessage();
                        }
                    }

                    @Override
                    public void onCancelled(TaskResult taskResult) {
                        // A cancelled phone login only re-enables the buttons.
                        enableLoginButtons();
                    }
                });
            }
        }
    }

    /**
     * Display an message that says the user cannot currently login.
     */
    private void showCantLoginMessage() {
        // Called from async callbacks, so the toast is skipped once the fragment is no longer
        // added to an activity.
        if (isAdded()) {
            ActionUtils.showDefaultToast(new WeakReference<Context>(getActivity()), getString(R.string.can_not_login_at_the_moment_try_again));
        }
    }

}
