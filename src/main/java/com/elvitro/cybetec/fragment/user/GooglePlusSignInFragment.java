/*
 * Drives a Google sign-in inside a parent login or sign-up fragment. Creating the view logs out
 * any existing MidaLor session and connects MidaLor to "Google+". It then builds a GoogleApiClient
 * and, once that connects, runs GooglePlusLoginTask to get an SSO result. That result
 * authenticates the user through UserController, and a 1504 failure falls through to registering a
 * new profile. Failure paths hide the parent's progress bar and dismiss through the activity's
 * back handling, mostly after a MidaLor logout. MidaLor connect outcomes that arrive while the
 * fragment is paused are held until onResume.
 */
package com.elvitro.cybetec.fragment.user;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.plugin.RaveGplusConnectPlugin;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.inf.IntentConstants;
import com.elvitro.cybetec.task.GooglePlusLoginTask;
import com.elvitro.cybetec.util.TOLog;
import com.elvitro.tabbedoutsdk.controller.FeatureController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.SsoToken;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.model.social.SSOSignOnResult;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

import java.lang.ref.WeakReference;

/**
 * Receives the GoogleApiClient's connection callbacks itself, so the client it builds calls back
 * into onConnected, onConnectionSuspended and onConnectionFailed.
 */
public class GooglePlusSignInFragment extends SignInFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Requested next to the Plus login and profile scopes so the granted token also covers the
     * account's email.
     */
    private final static String SCOPE_PLUS_READ_EMAIL = "https://www.googleapis.com/auth/plus.profile.emails.read";

    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution activity started by resolveSignInError is open. While it is set,
     * another connection failure dismisses instead of starting a second resolution. It is cleared
     * in onActivityResult or when sending the resolution intent fails.
     */
    private boolean mIntentInProgress;
    /**
     * Set by startSignInAction. onConnected only starts login, and onConnectionFailed only tries a
     * resolution, while this is set. A non-OK result from the resolution activity clears it.
     */
    private boolean mGooglePlusSignInClicked;
    /**
     * Last failed connection, kept so resolveSignInError can start its resolution.
     */
    private ConnectionResult mConnectionResult;
    /**
     * View of the parent fragment, passed to every show and hide progress call.
     */
    private View mFragmentParentView;
    /**
     * Simple class name of the hosting activity. After authentication it is compared with
     * "RegistrationActivity" to pick the next step.
     */
    private String mFragmentName;
    private View mFragmentView;
    /**
     * Guards onConnected so the login task starts at most once per connection. It is reset by
     * startSignInAction and by an OK result from the resolution activity.
     */
    private boolean mStateInProgress;
    /**
     * Set when an activity result for another request code comes back canceled. onResume then
     * dismisses the fragment.
     */
    private boolean mMustGoBack;
    /**
     * True while progress is shown through a supported parent fragment. Hiding progress via
     * hideProgressAndAllowBackButton, or an authentication failure, clears it.
     */
    private boolean mPreventBackButton;
    /**
     * MidaLor connect outcome that arrived while paused. A later deferral replaces an earlier one,
     * and onResume runs and clears it.
     */
    private Runnable mRunnableOnResume;
    /**
     * Starts true so an outcome that arrives before the first onResume is deferred rather than
     * run.
     */
    private boolean mPaused = true;

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // Sets canceled as the default result, so leaving without another result being set reports
        // cancellation.
        getActivity().setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Connects MidaLor to "Google+". Success moves on to startSignInAction. Cancellation only
     * hides progress and dismisses. Any other error shows a toast and dismisses, and error code
     * 321 also logs out the Google+ connect plugin first. The handling is wrapped in a Runnable so
     * it can wait for onResume.
     */
    private void raveConnectToGoogle(){
        MidaLor.connectTo("Google+", new RaveCompletionListener() {
            @Override
            public void onComplete(final RaveException e){
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (e != null) {
                            if (e instanceof RaveCanceledException) {
                                hideProgressBar(mFragmentParentView);
                                dismissFragment();
                            } else {
                                TOLog.e("GoogleLoginFragment: Caught an exception while connecting to Google with Rave " + e.getMessage());
                                if (e.getErrorCode() == 321) {
                                    // The cast assumes the plugin registered under "Google+" is a
                                    // RaveGplusConnectPlugin.
                                    RaveGplusConnectPlugin plugin = (RaveGplusConnectPlugin)RaveAuthentication.getConnectPlugin("Google+");
                                    plugin.logOut();
                                }

                                hideProgressBar(mFragmentParentView);
                                Toast.makeText(getActivity(), getString(R.string.can_not_login_at_the_moment_try_again), Toast.LENGTH_SHORT).show();
                                dismissFragment();
                            }
                        } else {
                            startSignInAction();
                        }
                    }
                };
                // Defer the result until the fragment is resumed again
                if (mPaused) {
                    mRunnableOnResume=r;
                }
                else {
                    r.run();
                }
            }
        });
    }

    /**
     * Starts the whole flow as soon as the view is inflated, so a parent fragment with a view and
     * an activity must exist. An authenticated MidaLor session is logged out first so the connect
     * starts fresh. If that logout fails, the can't-login message is shown instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_google_plus_signing, container, false);
        mFragmentParentView = getParentFragment().getView();
        mFragmentName = getParentFragment().getActivity().getClass().getSimpleName();
        showProgressBar(mFragmentParentView, getString(R.string.logging_with_google));
        if (MidaLor.isAuthenticated()) {
            MidaLor.logOut(new RaveCompletionListener() {
                public void onComplete(RaveException exception) {
                    if (exception != null) {
                        showCantLoginMessageAndDismiss();
                    } else {
                        raveConnectToGoogle();
                    }
                }
            });
        }
        else {
            raveConnectToGoogle();
        }
        return mFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
        // Runs the deferred connect outcome before the mMustGoBack check, so both can act in the
        // same resume.
        if (mRunnableOnResume!=null) {
            mRunnableOnResume.run();
            mRunnableOnResume=null;
        }
        if(mMustGoBack){
            hideProgressAndAllowBackButton();
            dismissFragment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    public void onDestroy() {
        // Releases the client before the superclass teardown so no connection callback reaches a
        // destroyed fragment.
        releaseGoogleApiClient();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        switch (requestCode) {
            // REQUEST_START_GOOGLE_SIGN_IN is the code used by resolveSignInError and passed to
            // GooglePlusLoginTask.
            case IntentConstants.REQUEST_START_GOOGLE_SIGN_IN:
                // An OK result clears mStateInProgress so the reconnect's onConnected can start
                // the login task again. Any other result clears the clicked flag, so a further
                // connection failure logs out and dismisses instead of resolving again.
                if (resultCode == Activity.RESULT_OK) {
                    mStateInProgress = false;
                } else {
                    mGooglePlusSignInClicked = false;
                }

                mIntentInProgress = false;

                // Reconnects only when not already connecting. The new attempt ends in onConnected
                // or onConnectionFailed again.
                if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
                break;
            default:
                // Only records the cancel here, because this runs before the fragment resumes.
                // onResume performs the dismissal.
                if(resultCode == Activity.RESULT_CANCELED){
                    mMustGoBack = true;
                }
                break;
        }
    }

    /**
     * Disconnects the current client, if any, and stops it calling back into this fragment.
     */
    private void releaseGoogleApiClient() {
        if (mGoogleApiClient != null) {
            // Unregisters both callbacks before disconnecting so this fragment gets no further
            // events from this client.
            mGoogleApiClient.unregisterConnectionCallbacks(GooglePlusSignInFragment.this);
            mGoogleApiClient.unregisterConnectionFailedListener(GooglePlusSignInFragment.this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Releases any earlier client and builds a fresh one with the Plus API and three scopes.
     * Setting the clicked flag and clearing mStateInProgress lets the coming onConnected start the
     * login once.
     */
    private void startSignInAction() {
        mGooglePlusSignInClicked = true;
        mStateInProgress = false;
        releaseGoogleApiClient();
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(GooglePlusSignInFragment.this)
                .addOnConnectionFailedListener(GooglePlusSignInFragment.this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(new Scope(SCOPE_PLUS_READ_EMAIL))
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Runs GooglePlusLoginTask with the connected client and REQUEST_START_GOOGLE_SIGN_IN, the
     * code onActivityResult handles first. A non-null result without an error goes on to
     * signInWithGoogle. A null or error result, or a failure code other than 20001, shows the
     * check-your-account message. Failure code 20001 and cancellation log out and dismiss without
     * a message.
     */
    private void startGooglePlusLoginProcess() {
        SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                SSOSignOnResult loginResult = (SSOSignOnResult)taskResult.getResult();
                if (loginResult != null && !loginResult.isHasError()) {
                    signInWithGoogle(loginResult);
                } else {
                    showCheckGoogleAccountMessageAndDismiss();
                }
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                if (taskResult.getReturnCode() != 20001) {
                    showCheckGoogleAccountMessageAndDismiss();
                }
                else {
                    logOutRSAndDismiss();
                }
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                logOutRSAndDismiss();
            }
        };

        GooglePlusLoginTask googlePlusLoginTask = new GooglePlusLoginTask(getActivity(), mGoogleApiClient, IntentConstants.REQUEST_START_GOOGLE_SIGN_IN, listener);
        showProgressBar(mFragmentParentView, getString(R.string.logging_with_google));
        googlePlusLoginTask.execute();
    }

    /**
     * Fills the current UserAccount with the email as username, the names, and the default tip
     * from resources. It registers that account with the Google token stored by signInWithGoogle.
     * On success it stages the photo and opens profile info.
     */
    private void createProfile(final String email, String firstName, String lastName, final Bitmap profilePhoto) {
        final UserAccount userAccount = UserController.getInstance().getCurrentUser();
        userAccount.setUsername(email);
        userAccount.setFirstName(firstName);
        userAccount.setLastName(lastName);
        userAccount.setPreferredTip(getResources().getInteger(R.integer.default_tip_percentage));

        SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                UserController.getInstance().stageProfilePhoto(profilePhoto);
                launchProfileInfo();
                hideProgressBar(mFragmentParentView);
            }

            @Override
            public void onFailure(final TaskResult taskResult) {
                MidaLor.logOut(new RaveCompletionListener() {
                    public void onComplete(RaveException exception) {
                        hideProgressBar(mFragmentParentView);
                        // getString and getActivity need an attached fragment, and the logout
                        // callback can arrive after detachment.
                        if (!isAdded()) {
                            return;
                        }
                        // Appends the return code to the message: a return code of 42 gives the
                        // problem text followed by " (42)". Code 1503 swaps in the
                        // account_already_exist_error_message text instead.
                        String errorMessage = getString(R.string.problem_create_user_profile_message) + " (" + taskResult.getReturnCode() + ")";
                        if (taskResult.getReturnCode() == 1503) {
                            errorMessage = getString(R.string.account_already_exist_error_message);
                        }

                        ActionUtils.showDefaultToast(new WeakReference<Activity>(getActivity()), errorMessage);
                        dismissFragment();
                    }
                });
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                logOutRSAndDismiss();
            }
        };

        UserController.getInstance().registerUser(userAccount, userAccount.getGoogleToken(), listener);
    }

    /**
     * Takes the email from the SSO result, or the current MidaLor user's email when that is null.
     * It stores the username and Google token on the current account and authenticates with a
     * Google SsoToken. On success, RegistrationActivity goes to profile info. Other hosts request
     * a preferred tip if needed, load features, and finish the activity however that load ends.
     */
    private void signInWithGoogle(final SSOSignOnResult loginResult) {
        RaveUser user = MidaLor.usersManager.getCurrent();

        final UserAccount userAccount = UserController.getInstance().getCurrentUser();
        String email = loginResult.getEmailAddress();
        if (email == null) {
            email = user.getEmail();
        }

        final String registrationEmail = email;
        userAccount.setUsername(email);
        userAccount.setGoogleToken(loginResult.getToken());

        SsoToken token = new SsoToken();
        token.setProvider(SsoToken.Provider.Google);
        token.setToken(loginResult.getToken());

        UserController.getInstance().setCurrentUser(userAccount);

        final Bitmap profilePhoto = loginResult.getPhoto();

        showProgressBar(mFragmentParentView, getString(R.string.signing_in));
        UserController.getInstance().authenticateUser(registrationEmail, token, new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                if (mFragmentName.equals("RegistrationActivity")) {
                    launchProfileInfo();
                    hideProgressBar(mFragmentParentView);
                } else {
                    requestNewPreferredTipIfNeccesary();

                    FeatureController.getInstance().loadFeatures(getActivity(), new SdkAsyncTaskListener() {
                        @Override
                        public void onSuccess(TaskResult taskResult) {
                            finishActivity();
                            hideProgressBar(mFragmentParentView);
                        }

                        @Override
                        public void onFailure(TaskResult taskResult) {
                            finishActivity();
                            hideProgressBar(mFragmentParentView);
                        }

                        @Override
                        public void onCancelled(TaskResult taskResult) {
                            finishActivity();
                            hideProgressBar(mFragmentParentView);
                        }
                    });
                }
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                // The user does not exist yet, so register a new profile
                if (taskResult.getReturnCode() == 1504) {
                    createProfile(registrationEmail, loginResult.getFirstName(), loginResult.getLastName(), profilePhoto);
                } else {
                    showCantLoginMessageAndDismiss();
                }
                // Re-enables back once authentication has failed, whichever branch ran.
                mPreventBackButton = false;
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                logOutRSAndDismiss();
            }
        });
    }

    /**
     * Dismisses through the activity's back handling rather than removing the fragment directly.
     */
    private void dismissFragment() {
        getActivity().onBackPressed();
    }

    /**
     * Logs out of MidaLor, then hides progress and re-enables back whatever the logout outcome. It
     * dismisses only if the fragment is still attached.
     */
    private void logOutRSAndDismiss(){
        MidaLor.logOut(new RaveCompletionListener() {
            public void onComplete(RaveException exception) {
                hideProgressAndAllowBackButton();
                if (isAdded()) {
                    dismissFragment();
                }
            }
        });
    }

    /**
     * Logs out of MidaLor first, then shows the check-your-account toast and dismisses if still
     * attached. Progress is hidden either way.
     */
    private void showCheckGoogleAccountMessageAndDismiss(){
        MidaLor.logOut(new RaveCompletionListener() {
            public void onComplete(RaveException exception) {
                hideProgressBar(mFragmentParentView);
                if (!isAdded()) {
                    return;
                }
                ActionUtils.showDefaultToast(new WeakReference<Activity>(getActivity()), getString(R.string.check_your_google_account));
                dismissFragment();
            }
        });
    }

    /**
     * Like showCheckGoogleAccountMessageAndDismiss, but it also clears the clicked flag and shows
     * the try-again message.
     */
    private void showCantLoginMessageAndDismiss() {
        MidaLor.logOut(new RaveCompletionListener() {
            public void onComplete(RaveException exception) {
                hideProgressBar(mFragmentParentView);
                mGooglePlusSignInClicked = false;
                if (GooglePlusSignInFragment.this.isAdded()) {
                    ActionUtils.showDefaultToast(new WeakReference<Activity>(getActivity()), getActivity().getString(R.string.can_not_login_at_the_moment_try_again));
                    dismissFragment();
                }
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Starts login only after startSignInAction and at most once per connection, since the
        // flag is set before the task begins.
        if (mGooglePlusSignInClicked && !mStateInProgress) {
            mStateInProgress = true;
            startGooglePlusLoginProcess();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is simply reconnected. The next onConnected passes the guard only
        // if mStateInProgress was reset.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure that arrives while a resolution is already open ends the flow. Otherwise the
        // result is kept, and a resolution is tried only once sign-in has been started.
        if (!mIntentInProgress) {
            mConnectionResult = connectionResult;
            if (mGooglePlusSignInClicked) {
                resolveSignInError();
            } else {
                logOutRSAndDismiss();

            }
        } else {
            logOutRSAndDismiss();
        }
    }

    /**
     * Starts the resolution activity, whose outcome comes back to onActivityResult under
     * REQUEST_START_GOOGLE_SIGN_IN. If sending fails, the flag is cleared and connect is retried.
     * A failure with no resolution logs out and dismisses.
     */
    private void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(getActivity(), IntentConstants.REQUEST_START_GOOGLE_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        } else {
            logOutRSAndDismiss();
        }
    }

    private void hideProgressAndAllowBackButton(){
        hideProgressBar(mFragmentParentView);
        mPreventBackButton = false;
    }

    @Override
    public void showProgressBar(View parentView, String title) {
        // Progress is shown only through a LoginSelectFragment or SignUpFragment parent. For any
        // other parent nothing is shown and back is not suppressed.
        if (getParentFragment() instanceof LoginSelectFragment) {
            ((LoginSelectFragment)getParentFragment()).showProgressBar(parentView, title);
            mPreventBackButton = true;
        }
        if (getParentFragment() instanceof SignUpFragment) {
            ((SignUpFragment)getParentFragment()).showProgressBar(parentView, title);
            mPreventBackButton = true;
        }
    }

    /**
     * Reports whether back should be suppressed, which is true while progress started here is
     * still up.
     */
    public boolean shouldSuppressBackButton() {
        return mPreventBackButton;
    }
}
