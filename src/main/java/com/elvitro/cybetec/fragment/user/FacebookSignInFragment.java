/*
 * Signs the user in through Facebook as a child of a login or sign-up fragment. On view creation
 * it ends any existing MidaLor session, then connects MidaLor to Facebook, fetches the Facebook
 * profile with a Graph "me" request, runs FacebookLoginTask on it and authenticates the resulting
 * email with UserController using a Facebook SsoToken. If authentication fails with return code
 * 1504, it registers a new profile instead. The connect result is deferred through
 * mRunnableOnResume when it arrives while paused. The logout helpers end a MidaLor session before
 * hiding progress and popping back, and mPreventBackButton tells the host, through
 * shouldSuppressBackButton, when back presses should be ignored.
 */
package com.elvitro.cybetec.fragment.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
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

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.task.FacebookLoginTask;
import com.elvitro.cybetec.util.TOLog;
import com.elvitro.tabbedoutsdk.controller.FeatureController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.SsoToken;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.model.social.SSOSignOnResult;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookSignInFragment extends SignInFragment {
    private View mFragmentView;
    /**
     * The parent fragment's view, which every showProgressBar and hideProgressBar call here
     * receives.
     */
    private View mFragmentParentView;
    /**
     * Set while the login task and authentication run and by showProgressBar under a
     * SignUpFragment parent; cleared on pause and once a logout helper completes.
     */
    private boolean mPreventBackButton;
    /**
     * Holds the connect-result handler when MidaLor answers while the fragment is paused; onResume
     * runs it once and then clears it.
     */
    private Runnable mRunnableOnResume;
    /**
     * Starts true, so a connect result that arrives before the first onResume is deferred rather
     * than run against a view that isn't resumed.
     */
    private boolean mPaused = true;
    private CallbackManager mCallbackManager;
    /**
     * Simple class name of the host activity; after authentication, "RegistrationActivity" selects
     * the profile-info route instead of finishing the activity.
     */
    private String mFragmentName;

    /**
     * Comma-separated Graph fields, sent under the "fields" key so the "me" request returns these
     * profile fields.
     */
    private static final String PERMISSIONS = "id, name, email, gender, first_name, last_name";
    private static final String PERMISSION_FIELDS = "fields";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_facebook_signing, container, false);
        // Requires a parent fragment; getParentFragment() returning null would throw here before
        // anything else runs.
        mFragmentParentView = getParentFragment().getView();
        mFragmentName = getParentFragment().getActivity().getClass().getSimpleName();

        // Receives activity results through onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();

        // Any existing MidaLor session is closed first so the connect starts fresh; if that logout
        // reports an error, the cannot-login path runs and no connect is attempted.
        if (MidaLor.isAuthenticated()) {
            MidaLor.logOut(new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException exception) {
                    if (exception != null) {
                        showCantLoginMessageAndDismiss();
                    } else {
                        raveConnectToFacebook();
                    }
                }
            });
        } else {
            raveConnectToFacebook();
        }

        return mFragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the callback manager after the superclass has seen them.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
        // Clearing after running ensures a deferred handler fires on one resume only.
        if (mRunnableOnResume != null) {
            mRunnableOnResume.run();
            mRunnableOnResume = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A paused fragment never keeps the back button suppressed.
        mPreventBackButton = false;
        mPaused = true;
    }

    private void raveConnectToFacebook() {
        showProgressBar(mFragmentParentView, getString(R.string.logging_with_facebook));

        MidaLor.connectTo("Facebook", new RaveCompletionListener() {

            @Override
            public void onComplete(final RaveException e) {

                // The result handling is wrapped so it can run now or after resume: a cancel just
                // dismisses, other errors log and toast before dismissing, and success moves on to
                // the Graph request.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (e != null) {
                            if (e instanceof RaveCanceledException) {
                                hideProgressBar(mFragmentParentView);
                                dismissFragment();
                            } else {
                                Log.e("FacebookLoginFragment", "Caught an exception while connecting to Facebook with Rave " + e);
                                hideProgressBar(mFragmentParentView);
                                Toast.makeText(getActivity(), getString(R.string.can_not_login_at_the_moment_try_again), Toast.LENGTH_SHORT).show();
                                dismissFragment();
                            }
                        } else {
                            getFacebookUser();
                        }

                    }
                };

                // defer handling until the fragment is resumed again
                if (mPaused) {
                    mRunnableOnResume = r;
                } else {
                    r.run();
                }
            }
        });
    }

    /**
     * Reads the Facebook profile with the current access token; a null user object in the callback
     * leads to the cannot-login path, otherwise the JSON goes to getUserPhotoAndData.
     */
    private void getFacebookUser() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject user,
                            GraphResponse response) {
                        if (user != null) {
                            getUserPhotoAndData(user);
                        } else {
                            showCantLoginMessageAndDismiss();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString(
                PERMISSION_FIELDS,
                PERMISSIONS);
        request.setParameters(parameters);
        // Runs asynchronously; the callback above fires later, after this method has returned.
        request.executeAsync();
    }

    private void getUserPhotoAndData(JSONObject user) {
        // A non-null result without an error proceeds to signInWithFacebook. An error result or a
        // failure shows the email-required dialog, and a cancel logs out and dismisses.
        SdkAsyncTaskListener facebookLoginTaskListener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                SSOSignOnResult loginResult = (SSOSignOnResult) taskResult.getResult();
                if (loginResult != null && !loginResult.isHasError()) {
                    signInWithFacebook(loginResult);
                } else {
                    showCheckFacebookAccountMessageAndDismiss();
                }
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                showCheckFacebookAccountMessageAndDismiss();
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                logOutRSAndDismiss();
            }
        };

        FacebookLoginTask facebookLoginTask = new FacebookLoginTask(user, facebookLoginTaskListener);

        // Back presses are suppressed for the whole login task; the failure helpers clear this
        // again.
        mPreventBackButton = true;
        facebookLoginTask.execute();
    }

    /**
     * The email comes from the login result, or else from the current MidaLor user. If neither has
     * one, the email-required dialog is shown. Otherwise the email and Facebook token are stored
     * on the current UserAccount, and the account is authenticated with an SsoToken carrying
     * MidaLor's Facebook token.
     */
    private void signInWithFacebook(final SSOSignOnResult loginResult) {
        RaveUser currentUser = MidaLor.usersManager.getCurrent();
        final UserAccount userAccount = UserController.getInstance().getCurrentUser();

        String email = loginResult.getEmailAddress();

        // sometimes email address is not returned in SSOSignOnResult
        if (email == null) {
            email = currentUser.getEmail();
        }

        if (email == null) {
            showCheckFacebookAccountMessageAndDismiss();
        } else {
            final String registerEmail = email;
            userAccount.setUsername(email);
            // This token from the login result is later used by createProfile to register, while
            // the SsoToken below carries the token MidaLor holds for Facebook.
            userAccount.setFacebookToken(loginResult.getToken());
            TOLog.d("FacebookSignInFragment: Current user email is: " + currentUser.getEmail());

            final SsoToken token = new SsoToken();
            token.setProvider(SsoToken.Provider.Facebook);
            token.setToken(RaveAuthentication.getCurrentTokenFrom("Facebook"));
            // The updated account is stored back before authenticating, so createProfile later
            // reads the same email and token from getCurrentUser().
            UserController.getInstance().setCurrentUser(userAccount);
            final Bitmap profilePhoto = loginResult.getPhoto();
            showProgressBar(mFragmentParentView, getString(R.string.signing_in));
            mPreventBackButton = true;

            UserController.getInstance().authenticateUser(userAccount.getUsername(), token, new SdkAsyncTaskListener() {
                @Override
                public void onSuccess(TaskResult taskResult) {
                    UserAccount authUser = UserController.getInstance().getCurrentUser();
                    // Hosted in RegistrationActivity, the user is sent to profile info; in any
                    // other host, the tip is checked, features are loaded and the activity is
                    // finished.
                    if (mFragmentName.equals("RegistrationActivity") && authUser.getPhoneNumber() == null) {
                        launchProfileInfo();
                        hideProgressBar(mFragmentParentView);
                    } else if (mFragmentName.equals("RegistrationActivity") && authUser.getPhoneNumber() != null) {
                        launchProfileInfo();
                        hideProgressBar(mFragmentParentView);
                    } else {
                        requestNewPreferredTipIfNeccesary();
                        // The activity is finished and progress hidden whether feature loading
                        // succeeds, fails or is cancelled.
                        FeatureController.getInstance().loadFeatures(getActivity(),
                                new SdkAsyncTaskListener() {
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
                    // Return code 1504 is the only failure that leads to registering a new
                    // profile, built from the email chosen above and the names and photo from the
                    // Facebook result; other codes show the cannot-login message.
                    if (taskResult.getReturnCode() == 1504) {
                        createProfile(registerEmail, loginResult.getFirstName(), loginResult.getLastName(), profilePhoto);
                    } else {
                        showCantLoginMessageAndDismiss();
                    }
                }

                @Override
                public void onCancelled(TaskResult taskResult) {
                    logOutRSAndDismiss();
                }
            });
        }
    }

    /**
     * Fills the current account with the email, both names and the default tip from resources,
     * then registers it with the Facebook token stored in signInWithFacebook. Success stages the
     * photo and opens profile info. Return code 1503 toasts that the account exists and logs out,
     * and other failures show the email-required dialog.
     */
    private void createProfile(String registerEmail, String firstName, String lastName, final Bitmap profilePhoto) {
        final UserAccount userAccount = UserController.getInstance().getCurrentUser();
        userAccount.setUsername(registerEmail);
        userAccount.setFirstName(firstName);
        userAccount.setLastName(lastName);
        userAccount.setPreferredTip(getResources().getInteger(R.integer.default_tip_percentage));

        SdkAsyncTaskListener emailRegisterListener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                // The photo is staged only after registration succeeds, so a failed registration
                // leaves nothing staged.
                UserController.getInstance().stageProfilePhoto(profilePhoto);
                launchProfileInfo();
                hideProgressBar(mFragmentParentView);
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                if (taskResult.getReturnCode() == 1503) {
                    ActionUtils.showDefaultToast(new WeakReference<>(getActivity()),
                            getString(R.string.account_already_exist_error_message));
                    logOutRSAndDismiss();
                } else {
                    showCheckFacebookAccountMessageAndDismiss();
                }
            }

            @Override
            public void onCancelled(TaskResult result) {
                logOutRSAndDismiss();
            }
        };

        UserController.getInstance().registerUser(userAccount, userAccount.getFacebookToken(), emailRegisterListener);

    }

    /**
     * Dismisses by sending a back press to the host activity rather than removing the fragment
     * directly.
     */
    private void dismissFragment() {
        getActivity().onBackPressed();
    }

    /**
     * Logs out and ignores any logout error; it dismisses only while still attached, because
     * getActivity() can be null once the fragment is detached.
     */
    private void logOutRSAndDismiss() {
        MidaLor.logOut(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                hideProgressAndAllowBackButton();
                if (isAdded()) {
                    dismissFragment();
                }
            }
        });
    }

    /**
     * Same logout flow, with a toast shown before dismissing; skipped entirely if the fragment is
     * detached.
     */
    private void showCantLoginMessageAndDismiss() {
        MidaLor.logOut(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                hideProgressAndAllowBackButton();
                if (isAdded()) {
                    ActionUtils.showDefaultToast(new WeakReference<>(getActivity()), getActivity().getString(
                            R.string.can_not_login_at_the_moment_try_again
                    ));
                    dismissFragment();
                }
            }
        });
    }

    /**
     * After logging out, shows a dialog saying an email is required; tapping OK and cancelling the
     * dialog both dismiss the fragment.
     */
    private void showCheckFacebookAccountMessageAndDismiss() {
        MidaLor.logOut(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                hideProgressAndAllowBackButton();
                if (!isAdded()) {
                    return;
                }

                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.email_required)
                        .setMessage(getString(R.string.permission_dialog))
                        .setPositiveButton(R.string.tosdk_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dismissFragment();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dismissFragment();
                            }
                        }).create();
                alertDialog.show();
            }
        });
    }

    private void hideProgressAndAllowBackButton() {
        hideProgressBar(mFragmentParentView);
        mPreventBackButton = false;
    }

    /**
     * Progress display is delegated to the parent by its type; only a SignUpFragment parent also
     * suppresses the back button, and any other parent type shows nothing.
     */
    @Override
    public void showProgressBar(View parentView, String message) {
        if (getParentFragment() instanceof LoginSelectFragment) {
            ((LoginSelectFragment) getParentFragment()).showProgressBar(parentView, message);
        }

        if (getParentFragment() instanceof SignUpFragment) {
            ((SignUpFragment) getParentFragment()).showProgressBar(parentView, message);
            mPreventBackButton = true;
        }
    }

    /**
     * Queried by the host to decide whether a back press should be ignored while sign-in work is
     * in flight.
     */
    public boolean shouldSuppressBackButton() {
        return mPreventBackButton;
    }
}
