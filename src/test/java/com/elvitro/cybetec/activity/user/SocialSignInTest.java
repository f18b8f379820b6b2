/*
 * Robolectric tests that drive the sign-in screen through its Facebook and Google+ buttons, then
 * check the signed-in user in the UserController singleton, the user id in the MidaLor SDK and the
 * record on its server. Each test starts from the sign-in screen. The tests then wait with until,
 * which runs the main looper and polls a condition, and read the activities the app starts from
 * the application's started-activity list through next and started. Because the UserController
 * singleton outlives a test, every test signs the user out afterwards so the next one starts
 * signed out.
 */
package com.elvitro.cybetec.activity.user;

import static com.elvitro.cybetec.AppLauncher.await;
import static com.elvitro.cybetec.AppLauncher.into;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.fragment.user.LoginSelectFragment;
import com.elvitro.standin.FacebookStandIn;
import com.elvitro.standin.GoogleStandIn;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Signing in with Facebook or Google+ from the sign-in screen, and the social SDK's user sync. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AppLauncher.standInsAndSettings();
    }

    /** The device: its own id (Robolectric leaves it unset), and no Google advertising-id service for the Facebook SDK. */
    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5ca1ab1e00c0ffee");
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Java singletons outlive a test: the next one starts signed out. */
    @After
    public void signedOut() {
        UserController.getInstance().clearCurrentUser();
    }

    /**
     * Shares the sign-in screen setup with AccountsTest, so both classes start from the same
     * screen.
     */
    private static Activity signInScreen() throws Exception {
        return AccountsTest.signInScreen();
    }

    /** Runs the main looper until the condition holds. */
    private static <T> T until(Callable<T> condition) throws Exception {
        T value = condition.call();
        // Null and Boolean.FALSE both mean "not yet", and any other value ends the wait; 600
        // rounds of 25 ms sleep come to about 15 seconds plus the looper's own work.
        for (int i = 0; i < 600 && (value == null || Boolean.FALSE.equals(value)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            value = condition.call();
        }
        // The latest toast goes into the failure message because the app reports sign-in errors
        // with a toast.
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), value != null && !Boolean.FALSE.equals(value));
        // Returning the value lets callers use what they waited for, such as the started Intent or
        // the toast text.
        return value;
    }

    /** The next activity the app starts (the list is the application's, shared by its activities). */
    private static Intent next(Activity activity) throws Exception {
        // Robolectric removes the intent it returns from the list, so successive calls step
        // through the started activities in order.
        return until(() -> shadowOf(activity).getNextStartedActivity());
    }

    private static String started(Activity activity) throws Exception {
        // Only explicit intents carry a component, so this suits only activities the app starts by
        // class.
        return next(activity).getComponent().getClassName();
    }

    /** Once the overlay has faded out, nothing on the sign-in screen still shows the logging-in text, so the choices under it take taps. */
    private static void assertNotLoggingIn(Activity login, int text) {
        // Advancing the clock by one second lets the overlay's fade run to its end before
        // visibility is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ArrayList<View> shown = new ArrayList<>();
        login.getWindow().getDecorView().findViewsWithText(shown, login.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also returns hidden views, and isShown also checks the view's
        // ancestors, so only text the user can actually see remains.
        shown.removeIf(view -> !view.isShown());
        assertTrue("still shown: " + shown, shown.isEmpty());
    }

    /** Taps Facebook: the Facebook SDK's login screen comes up and the user logs in there. */
    private static String facebookLogin(Activity login, String name, String email) throws Exception {
        login.findViewById(R.id.facebook_login_button).performClick();
        assertEquals(FacebookActivity.class.getName(), started(login));
        // Returns the Facebook token, which callers compare with the token stored on the user.
        return FacebookStandIn.signIn(login, name, email);
    }

    @Test
    public void aNewFacebookUserIsRegisteredAndAskedForProfileInfo() throws Exception {
        Activity login = signInScreen();
        String token = facebookLogin(login, "Ada Lovelace", "ada.fb@example.com");
        // The FacebookActivity intent has already been taken by next, so the next activity the app
        // starts must be the profile screen.
        assertEquals(ProfileInfoActivity.class.getName(), started(login));
        UserAccount user = UserController.getInstance().getCurrentUser();
        assertEquals("ada.fb@example.com", user.getUsername());
        assertEquals(token, user.getFacebookToken());
        assertTrue(user.isAuthenticated());
    }

    @Test
    public void aNewGooglePlusUserIsRegisteredAndTheirProfileReachesTheSocialServer() throws Exception {
        Activity login = signInScreen();
        // The Google account is signed in before the tap, and no login activity is expected before
        // the profile screen.
        String token = GoogleStandIn.signIn("Grace Hopper", "grace.g@example.com");
        login.findViewById(R.id.google_plus_sign_in_button).performClick();
        assertEquals(ProfileInfoActivity.class.getName(), started(login));
        assertEquals(token, UserController.getInstance().getCurrentUser().getGoogleToken());

        // the profile is saved with a photo: name, e-mail and picture go to the social server too
        UserController.getInstance().getCurrentUser().setFirstName("Grace B.");
        UserController.getInstance().stageProfilePhoto(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        AtomicReference<TaskResult> saved = new AtomicReference<>();
        UserController.getInstance().uploadUserUpdate(into(saved));
        // A return code of 0 means the upload succeeded.
        assertEquals(0, await(saved).getReturnCode());
        JsonObject rave = AppLauncher.rave().user(MidaLor.getCurrentUser().getRaveId());
        // The server stores the edited first name, a space and the last name from sign-in, so
        // "Grace B." becomes "Grace B. Hopper".
        assertEquals("Grace B. Hopper", rave.get("name").getAsString());
        assertEquals("grace.g@example.com", rave.get("email").getAsString());
        assertTrue(rave.has("profile_image_url"));
    }

    @Test
    public void aKnownFacebookUserIsSignedInAndSigningOutLogsOutOfFacebook() throws Exception {
        Activity login = signInScreen();
        facebookLogin(login, "Alan Turing", "alan.fb@example.com");
        assertEquals(ProfileInfoActivity.class.getName(), started(login));
        // Keeps the SDK id of the signed-in account so it can be matched after signing in again.
        String alan = MidaLor.getCurrentUser().getRaveId();

        AtomicReference<TaskResult> out = new AtomicReference<>();
        UserController.getInstance().signOutCurrentUser(into(out));
        await(out);
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(!UserController.getInstance().getCurrentUser().isAuthenticated());
        // the social SDK is left with a guest of its own, whom the next person's sign-in becomes
        until(MidaLor::isLoggedInAsGuest);
        // A different id shows the guest is a new SDK user, not the one who signed out.
        assertNotEquals(alan, MidaLor.getCurrentUser().getRaveId());

        final Activity again = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        // the sign-out restarts the app in the application the broadcasts first ran in: this one when the test runs alone
        shadowOf(again).clearNextStartedActivities();
        facebookLogin(again, "Alan Turing", "alan.fb@example.com");
        // A known user is not sent to the profile screen; the sign-in screen finishes instead.
        until(() -> again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(UserController.getInstance().getCurrentUser().isAuthenticated());
        assertEquals("alan.fb@example.com", UserController.getInstance().getCurrentUser().getUsername());
        // The same SDK id as before shows the sign-in reached the existing account.
        assertEquals(alan, MidaLor.getCurrentUser().getRaveId());
    }

    @Test
    public void cancellingTheFacebookLoginReturnsToTheSignInChoices() throws Exception {
        Activity login = signInScreen();
        login.findViewById(R.id.facebook_login_button).performClick();
        Intent facebook = next(login);
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // Delivers a cancelled result to the sign-in screen, as the Facebook screen does when the
        // user backs out.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        LoginSelectFragment choices = ((LoginSelectActivity) login).mLoginSelectFragment;
        // Waits until the choices fragment holds no inner child fragment.
        until(() -> choices.getChildFragmentManager().findFragmentById(choices.getInnerFragmentId()) == null);
        assertTrue(login.findViewById(R.id.facebook_login_button).isEnabled());
        assertNotLoggingIn(login, R.string.logging_with_facebook);
        // Unlike a refused token, a cancel shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing() && !UserController.getInstance().getCurrentUser().isAuthenticated());
    }

    @Test
    public void aGooglePlusTokenTheSocialServerRefusesLogsTheGooglePlusPluginOut() throws Exception {
        Activity login = signInScreen();
        GoogleStandIn.signIn("Edsger Dijkstra", "edsger.g@example.com");
        // Revoking the account makes the social server refuse its token when the button is tapped.
        GoogleStandIn.revoke("edsger.g@example.com");
        login.findViewById(R.id.google_plus_sign_in_button).performClick();
        assertEquals(login.getString(R.string.can_not_login_at_the_moment_try_again), until(ShadowToast::getTextOfLatestToast));
        assertNotLoggingIn(login, R.string.logging_with_google);
        assertNull(RaveAuthentication.getCurrentTokenFrom("Google+"));
        assertTrue(!UserController.getInstance().getCurrentUser().isAuthenticated());
    }

    @Test
    public void atStartTheSignedInUsersSocialSessionReachesTheBackend() throws Exception {
        AppLauncher.registerUser("social.start@example.com");
        // the social session changes while the app is away; the next start tells the backend
        final RaveCoreAuthentication rave = (RaveCoreAuthentication) MidaLor.authenticationManager;
        String before = rave.getSessionID();
        AtomicReference<Object> loggedOut = new AtomicReference<>();
        // The callback receives null on success, which becomes "ok"; an error object also ends the
        // wait but then fails the assertEquals.
        MidaLor.logOut(e -> loggedOut.set(e == null ? "ok" : e));
        assertEquals("ok", until(loggedOut::get));
        assertTrue(!before.equals(rave.getSessionID()));

        // Calling onCreate again stands for the next start of the app with the user still signed
        // in.
        RuntimeEnvironment.getApplication().onCreate();
        // The backend's recorded session id must come to equal the SDK's new one, or until fails
        // the test.
        until(() -> rave.getSessionID().equals(StandIns.capi().raveSidOf("social.start@example.com")));
    }
}
