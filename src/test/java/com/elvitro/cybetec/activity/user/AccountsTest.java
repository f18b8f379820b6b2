/*
 * Drives the app's account screens end to end under Robolectric: registration with a profile and
 * photo, phone verification, sign-in by email and by phone, password reset, settings and sign-out.
 * Each test checks the screens and also what the backend at StandIns.HOST recorded. The helpers do
 * what a user would: clickAndFollow and follow move from screen to screen, returnTo hands a closed
 * screen's result back, and until polls the main looper for replies that arrive later. pickPhoto,
 * tapItem and drawerRow work the gallery and crop, the tip picker and the drawer. UserController
 * is a singleton shared by every test, so tests build their accounts on it and the @After method
 * clears it.
 */
package com.elvitro.cybetec.activity.user;

import static com.elvitro.cybetec.AppLauncher.follow;
import static com.elvitro.cybetec.AppLauncher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.about.LicenseActivity;
import com.elvitro.cybetec.activity.venue.VenueListActivity;
import com.elvitro.cybetec.preferences.InternalState;
import com.elvitro.cybetec.util.PhoneUtils;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wefika.horizontalpicker.HorizontalPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account screens driven the way a new user goes through them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once before any test of this class; what it sets up is defined in AppLauncher.
        AppLauncher.standInsAndSettings();
    }

    /** Each test starts as a fresh install: Robolectric resets the app's storage, not the Java singletons. */
    @After
    public void noOneSignedIn() {
        UserController.getInstance().clearCurrentUser();
    }

    /**
     * Polls done and idles the main looper between tries, so posted callbacks and backend replies
     * get delivered; 600 tries with 25 ms sleeps give at least 15 seconds before it gives up.
     */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // done is called once more after the loop, so a condition that became true on the last try
        // still passes and a false one fails with "timed out".
        assertTrue("timed out", done.call());
    }

    /**
     * Replaces the whole text of the field; the view with that id must be an EditText or the cast
     * fails.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks and runs the looper until the activity starts another one. */
    public static Activity clickAndFollow(final Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // Some clicks start the next screen only after a backend reply, hence the wait; peek does
        // not consume the started intent, leaving it for follow.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return follow(a);
    }

    /** Taps the photo; the gallery hands back a picture, then the crop app writes its output. */
    static void pickPhoto(Activity activity, int photoView) throws Exception {
        // FileProvider keeps the paths of the first test's data directory in a static cache; each
        // Robolectric test has its own directory, a device one
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The click must come first: it makes the app start the picker intent that is read below.
        activity.findViewById(photoView).performClick();
        // A 40×40 PNG in the cache directory plays the picture chosen in the gallery; its file URI
        // is what the app receives as the result data.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop intent exists only after the picker's result has been delivered, so the two
        // getNextStartedActivity calls must stay in this order.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // The app names the crop output through EXTRA_OUTPUT; only the last path segment of that
        // URI is used to find the file.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // (the file behind the app's FileProvider URI: Robolectric can't open provider streams on this JDK)
        File cropped = new File(new File(activity.getFilesDir(), "temporary_images"), output.getLastPathSegment());
        // A 512×512 JPEG at quality 90 is written where the crop app would put it, before the OK
        // result, so the file is there when the app reads the result.
        try (OutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries an empty intent, so the app has only the output URI it chose to
        // go on.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Brings an item of a tip picker to the middle and taps it. */
    static void tapItem(HorizontalPicker picker, int item) {
        // setSelectedItem brings the item to the centre, so a tap in the middle of the view lands
        // on it.
        picker.setSelectedItem(item);
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        // Down at time 0 and up at 10 ms on the same point make a short tap with no movement
        // rather than a drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idles so any work the tap posted runs before the caller reads the tip.
        ShadowLooper.idleMainLooper();
    }

    /** Hands the result of a finished activity back to the one that started it, as the host does. */
    public static void returnTo(Activity caller, Activity callee) {
        // Only a finishing activity has a final result; the assertion catches a caller passing a
        // screen that has not closed.
        assertTrue(callee.isFinishing());
        // The callee's own intent stands for the request, so the caller gets back the request it
        // started together with the result code and data the callee set.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** From the launcher through the tutorial and the EULA (accepted) to the sign-in screen. */
    static Activity signInScreen() throws Exception {
        // The launcher's button leads to the sign-in screen, which then shows the EULA.
        return signInScreenFrom(clickAndFollow(launch(), R.id.skip_or_get_started));
    }

    public static Activity signInScreenFrom(Activity splashOrLogin) throws Exception {
        // A launcher screen is followed one step to sign-in; a sign-in screen that is already open
        // is used as it is.
        Activity login = splashOrLogin instanceof LoginSelectActivity ? splashOrLogin : follow(splashOrLogin);
        // The sign-in screen starts the license screen itself when it opens.
        Activity license = follow(login);
        assertTrue(license instanceof LicenseActivity);
        license.findViewById(R.id.button_ok).performClick();
        returnTo(login, license);
        // Accepting stores the app's version code; a positive value shows the acceptance was
        // saved.
        assertTrue(InternalState.getLastVersionCodeWithAcceptedLicense(login) > 0);
        // After accepting, sign-in stays open, unlike the back-press path, where it finishes with
        // RESULT_CANCELED.
        assertTrue(!login.isFinishing());
        return login;
    }

    @Test
    public void registerFillTheProfileWithAPhotoAndVerifyThePhone() throws Exception {
        Activity login = signInScreen();
        Activity registration = clickAndFollow(login, R.id.no_account);
        // The final assertions expect the username saved without this trailing space.
        type(registration, R.id.registration_email_field, "new@example.com ");   // a keyboard's trailing space
        type(registration, R.id.registration_password, "secret-pass");
        type(registration, R.id.retype_password, "secret-pass");
        // Sign-up succeeds only after the backend replies, which is why clickAndFollow waits here.
        Activity profile = clickAndFollow(registration, R.id.signup_button);
        assertTrue(profile instanceof ProfileInfoActivity);
        assertTrue(UserController.getInstance().getCurrentUser().isAuthenticated());

        type(profile, R.id.first_name_field, "Zoë");
        type(profile, R.id.last_name_field, "Lee");
        type(profile, R.id.phone_number_field, "5125550101");
        // Item 3 of the picker ends up as a preferred tip of 25 in the last assertion.
        tapItem((HorizontalPicker) profile.findViewById(R.id.preferred_tip_picker), 3);
        pickPhoto(profile, R.id.profile_image_view);
        // The controller holds the photo before the profile is submitted.
        assertNotNull(UserController.getInstance().getProfilePhoto());

        Activity verification = clickAndFollow(profile, R.id.signup_button);
        assertTrue(verification instanceof PhoneVerificationActivity);
        // The profile number has 10 digits; the SMS goes to the same number with a leading 1,
        // 15125550101.
        String code = StandIns.capi().lastCodeSentTo("15125550101");
        assertNotNull(code);
        // a wrong code is refused with the app's message
        type(verification, R.id.passcode_field, "000000".equals(code) ? "111111" : "000000");
        // The code typed above is chosen to differ from the real one: 111111 when the sent code is
        // 000000, otherwise 000000.
        verification.findViewById(R.id.enter_button).performClick();
        until(() -> verification.getString(R.string.verify_no_success).equals(ShadowToast.getTextOfLatestToast()));
        // "number incorrect", then the profile saved with the same number: still unverified, it gets a new code
        Activity profileAgain = clickAndFollow(verification, R.id.phone_number_incorrect_text);
        Activity verificationAgain = clickAndFollow(profileAgain, R.id.signup_button);
        assertTrue(verificationAgain instanceof PhoneVerificationActivity);
        // One SMS from the first profile save and one from this second save make 2.
        assertEquals(2, StandIns.capi().smsTo("15125550101").size());
        // resend sends a new code
        Activity again = clickAndFollow(verificationAgain, R.id.resend_text);
        // The resend adds a third message; typing the latest code below is what verifies the
        // number.
        assertEquals(3, StandIns.capi().smsTo("15125550101").size());
        type(again, R.id.passcode_field, StandIns.capi().lastCodeSentTo("15125550101"));
        Activity venues = clickAndFollow(again, R.id.enter_button);
        assertTrue(venues instanceof VenueListActivity);
        UserAccount user = UserController.getInstance().getCurrentUser();
        assertEquals("Zoë", user.getFirstName());
        // The name is checked both in the app and on the backend, so the ë must survive the round
        // trip.
        assertEquals("Zoë", backendProfile().get("first_name").getAsString());
        assertEquals("new@example.com", user.getUsername());
        // 25 comes from item 3 of the tip picker.
        assertEquals(25, user.getPreferredTip());
    }

    /** An account that exists on the backend before the app starts; nobody is signed in. */
    public static void existingAccount(String email, String phone, String password) throws Exception {
        // Even after a clear, getCurrentUser returns an account object, which is filled in and
        // registered here.
        UserAccount account = UserController.getInstance().getCurrentUser();
        account.setUsername(email);
        account.setPhoneNumber(phone);
        AtomicReference<TaskResult> registered = new AtomicReference<>();
        // The callback's result is collected through AppLauncher and awaited; a return code of 0
        // counts as success.
        UserController.getInstance().registerUser(account, password, AppLauncher.into(registered));
        assertEquals(0, AppLauncher.await(registered).getReturnCode());
        // Registering signs the account in, so it is cleared to leave an existing backend account
        // with nobody signed in.
        UserController.getInstance().clearCurrentUser();
    }

    /**
     * Only clicks: a backend reply arrives later, so callers wait with until, while local checks
     * raise their toast at once.
     */
    public static void signIn(Activity login, String id, String password) {
        type(login, R.id.email_field, id);
        type(login, R.id.passcode_field, password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void eulaBackClosesTheAppThenSignInByEmailAndByPhone() throws Exception {
        existingAccount("signin@example.com", "15125550102", "secret-pass");
        // Back on the EULA cancels sign-in and the app closes
        Activity splash = launch();
        Activity login = clickAndFollow(splash, R.id.skip_or_get_started);
        Activity license = follow(login);
        // Back on the license screen sets a BACK_PRESSED_ON_LICENSE extra in its result, which the
        // sign-in screen reads.
        license.onBackPressed();
        assertTrue(shadowOf(license).getResultIntent().getBooleanExtra("BACK_PRESSED_ON_LICENSE", false));
        returnTo(login, license);
        // Sign-in passes the cancellation on to the launcher, which then finishes, and the app
        // closes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        returnTo(splash, login);
        assertTrue(splash.isFinishing());

        // next start: sign-in opens at once; the EULA is accepted this time
        splash = launch();
        login = signInScreenFrom(splash);
        // An empty password is refused locally with a toast, checked right away with no wait.
        signIn(login, "signin@example.com", "");
        assertEquals(login.getString(R.string.please_enter_valid_password_message), ShadowToast.getTextOfLatestToast());
        signIn(login, "signin@example.com", "wrong-pass");
        // A wrong password brings up a dialog offering a password reset once the backend answers;
        // the negative button declines it.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(login.getString(R.string.password_reset_prompt_message),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        signIn(login, "signin@example.com", "secret-pass");
        // A successful sign-in finishes the sign-in screen, and its result sends the launcher on
        // to the venue list.
        until(login::isFinishing);
        returnTo(splash, login);
        assertEquals(VenueListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("signin@example.com", UserController.getInstance().getCurrentUser().getUsername());

        UserController.getInstance().clearCurrentUser();
        splash = launch();
        login = follow(splash);
        // The formatted number matches the account stored as 15125550102, with the leading 1
        // added.
        signIn(login, "(512) 555-0102", "secret-pass");
        until(login::isFinishing);
        assertTrue(UserController.getInstance().getCurrentUser().isAuthenticated());
        assertEquals("15125550102", UserController.getInstance().getCurrentUser().getPhoneNumber());

        // the user signs in again and closes the screen before the reply comes
        UserController.getInstance().clearCurrentUser();
        // setup() takes the activity through create, start and resume.
        ActivityController<LoginSelectActivity> closed = Robolectric.buildActivity(LoginSelectActivity.class).setup();
        signIn(closed.get(), "signin@example.com", "secret-pass");
        // Back and destroy happen while the sign-in task may still be pending.
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        // the SDK's tasks run one at a time: this one runs once the sign-in's reply is posted
        AtomicBoolean replied = new AtomicBoolean();
        // The serial executor runs tasks one after another, so this marker sets the flag only once
        // the sign-in's task has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> replied.set(true));
        until(replied::get);
        // The reply posted to the main thread is delivered here; the user ends up signed in
        // although the screen is gone.
        ShadowLooper.idleMainLooper();
        assertTrue(UserController.getInstance().getCurrentUser().isAuthenticated());
    }

    /** The last mail the backend sent to an address, read from the stand-in's mailbox. */
    static String lastMailTo(String address) throws Exception {
        URL url = new URL("https://" + StandIns.HOST + "/standin/mail/?to=" + address);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonArray mails = JsonParser.parseReader(in).getAsJsonArray();
            // The newest mail is the array's last entry; an empty array throws here.
            return mails.get(mails.size() - 1).getAsJsonObject().get("text").getAsString();
        }
    }

    @Test
    public void forgotPasswordByEmailThenByPhoneWithTheCode() throws Exception {
        existingAccount("forgot@example.com", "15125550103", "old-pass");
        Activity login = signInScreen();
        Activity forgot = clickAndFollow(login, R.id.forgot_link);
        type(forgot, R.id.phone_or_email_field, "forgot@example.com");
        forgot.findViewById(R.id.reset_button).performClick();
        // An email reset finishes the screen with no code screen; the phone reset below opens
        // PasswordResetActivity instead.
        until(forgot::isFinishing);
        // On each line the pattern drops everything through the last space, leaving the mail's
        // final word, which is used as the password.
        String mailed = lastMailTo("forgot@example.com").replaceAll(".* ", "");
        signIn(login, "forgot@example.com", mailed);
        until(login::isFinishing);

        UserController.getInstance().clearCurrentUser();
        login = follow(launch());
        forgot = clickAndFollow(login, R.id.forgot_link);
        type(forgot, R.id.phone_or_email_field, "5125550103");
        Activity reset = clickAndFollow(forgot, R.id.reset_button);
        assertTrue(reset instanceof PasswordResetActivity);
        // The code typed is the one the backend sent to the number with the leading 1.
        type(reset, R.id.passcode_field, StandIns.capi().lastCodeSentTo("15125550103"));
        type(reset, R.id.password_field, "new-pass");
        type(reset, R.id.passwordreentry_field, "new-pass");
        reset.findViewById(R.id.enter_button).performClick();
        until(reset::isFinishing);
        // The message is a literal string and is compared exactly.
        assertEquals("Password reset successful", ShadowToast.getTextOfLatestToast());
        signIn(login, "5125550103", "new-pass");
        until(login::isFinishing);
        assertTrue(UserController.getInstance().getCurrentUser().isAuthenticated());
    }

    /** Signs a new account in and starts the app, which opens on the venue list. */
    static Activity signedInAtTheVenueList(String email, String phone) throws Exception {
        // Unlike existingAccount, the account stays signed in, so the launcher goes straight to
        // the venue list.
        UserAccount account = UserController.getInstance().getCurrentUser();
        account.setUsername(email);
        account.setPhoneNumber(phone);
        AtomicReference<TaskResult> registered = new AtomicReference<>();
        UserController.getInstance().registerUser(account, "secret-pass", AppLauncher.into(registered));
        assertEquals(0, AppLauncher.await(registered).getReturnCode());
        Activity venues = follow(launch());
        assertTrue(venues instanceof VenueListActivity);
        // Storage is fresh in each test, so the venue list asks for the EULA first.
        Activity license = follow(venues);
        license.findViewById(R.id.button_ok).performClick();
        returnTo(venues, license);
        return venues;
    }

    /** Taps a row of the navigation drawer and lets the drawer close. */
    static void drawerRow(Activity activity, String name) {
        ListView rows = (ListView) activity.findViewById(R.id.left_drawer).findViewById(R.id.list_view);
        // Every row whose item equals name is clicked; if none matches, nothing is clicked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
            }
        }
        // Moves the looper clock on 2 seconds so the delayed work the row click posted runs before
        // the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The signed-in user's profile as the backend has it. */
    static JsonObject backendProfile() throws Exception {
        // Reads the current user's profile using its access token; getInputStream throws if the
        // server answers with an error status.
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + StandIns.HOST + "/api/v4/users/current/").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + UserController.getInstance().getCurrentUser().getAccessToken());
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    public void settingsAreSavedToTheBackendAndShownAfterARestart() throws Exception {
        Activity venues = signedInAtTheVenueList("settings@example.com", "15125550104");
        // The number is not verified yet, so the prompt is shown.
        assertEquals(View.VISIBLE, venues.findViewById(R.id.verify_number_prompt).getVisibility());
        drawerRow(venues, "Settings");
        Activity settings = follow(venues);
        assertTrue(settings instanceof AccountDetailSummaryActivity);
        settings.findViewById(R.id.birthday_view).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Date picker months count from 0, so 4 is May, and the backend stores 1990-05-17.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(settings, R.id.zipcode_edit_field, "78701");
        type(settings, R.id.phone_number_edit_field, "5125550105");
        // Item 0 is saved as a preferred tip of 15.
        tapItem((HorizontalPicker) settings.findViewById(R.id.preferred_tip_picker), 0);
        pickPhoto(settings, R.id.profile_icon);
        // Done saves the settings and, with the number unverified, opens verification.
        Activity verification = clickAndFollow(settings, R.id.fab_button_done);
        assertTrue(verification instanceof PhoneVerificationActivity);
        assertNotNull(StandIns.capi().lastCodeSentTo("15125550105"));

        JsonObject saved = backendProfile();
        assertEquals("78701", saved.get("postal_code").getAsString());
        // The backend returns the tip as the string "15".
        assertEquals("15", saved.get("preferred_tip").getAsString());
        assertEquals("15125550105", saved.get("phone_number").getAsString());
        assertTrue(saved.get("birthday").getAsString().startsWith("1990-05-17"));
        assertTrue(saved.has("photo"));

        // a restart shows them again
        venues = follow(launch());
        // Still signed in after the relaunch, the app opens on the venue list and the EULA is not
        // shown again.
        drawerRow(venues, "Settings");
        settings = follow(venues);
        assertEquals("78701", ((TextView) settings.findViewById(R.id.zipcode_edit_field)).getText().toString());
        assertEquals("5125550105", ((TextView) settings.findViewById(R.id.phone_number_edit_field)).getText().toString());
        assertEquals("15% Default Tip", ((TextView) settings.findViewById(R.id.preferred_tip_text)).getText().toString());
        assertTrue(((TextView) settings.findViewById(R.id.birthday_edit_field)).getText().toString().contains("1990"));

        // the number is not verified yet: Done sends it a code again, and the code verifies it
        verification = clickAndFollow(settings, R.id.fab_button_done);
        assertTrue(verification instanceof PhoneVerificationActivity);
        // Two messages, one for each Done with this number.
        assertEquals(2, StandIns.capi().smsTo("15125550105").size());
        type(verification, R.id.passcode_field, StandIns.capi().lastCodeSentTo("15125550105"));
        venues = clickAndFollow(verification, R.id.enter_button);
        assertEquals(View.GONE, venues.findViewById(R.id.verify_number_prompt).getVisibility());
        // The verification time comes back as an ISO-8601 style timestamp.
        assertTrue(backendProfile().get("phone_number_verified").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT.*"));
    }

    @Test
    public void signOutFromTheDrawerClearsTheUserAndRestartsTheApp() throws Exception {
        Activity venues = signedInAtTheVenueList("signout@example.com", "15125550106");
        // the SDK's receiver restarts through the context the SDK was set up with: the application
        // of the first test in this JVM (Java singletons outlive Robolectric's per-test application)
        Context sdkContext = ((ContextWrapper) SdkConfigController.getInstance().getAppContext()).getBaseContext();
        // The instrumentation of that context's main thread records the restart; its fields are
        // private, hence ReflectionHelpers, and the empty loop below pops stale starts until none
        // remain.
        final ShadowInstrumentation host = shadowOf((Instrumentation) ReflectionHelpers.getField(
                ReflectionHelpers.getField(sdkContext, "mMainThread"), "mInstrumentation"));
        // starts that earlier tests left there are not this sign-out's
        while (ReflectionHelpers.callInstanceMethod(host, "getNextStartedActivity") != null) {
        }
        drawerRow(venues, "Sign out");
        // The restart may come later, so the test waits on the same instrumentation.
        until(() -> ReflectionHelpers.callInstanceMethod(host, "peekNextStartedActivity") != null);
        Intent restart = ReflectionHelpers.callInstanceMethod(host, "getNextStartedActivity");
        // The restart targets the app's launch activity.
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()).getComponent(), restart.getComponent());
        assertTrue(!UserController.getInstance().getCurrentUser().isAuthenticated());
        // the host starts the launcher again: signed out, it stays (a signed-in user skips it)
        assertTrue(!launch().isFinishing());
    }

    static String toastAfterClick(Activity a, int id) throws Exception {
        // Reset so a toast from an earlier click is not taken for this one; the latest text stays
        // null until a new toast shows.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theRulesOfSignInRegistrationProfileAndResetShowTheAppsMessages() throws Exception {
        existingAccount("taken@example.com", "15125550107", "secret-pass");
        Activity login = signInScreen();
        // 1504, no such account: the app offers to create one
        signIn(login, "nobody@example.com", "secret-pass");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(login.getString(R.string.create_account_details),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Dismissing the dialog ensures that the next dialog a later step waits for is a new one.
        ShadowDialog.getLatestDialog().dismiss();
        type(login, R.id.passcode_field, "secret-pass");
        // Both fields are filled in, so only the malformed address is refused.
        type(login, R.id.email_field, "not an address");
        assertEquals(login.getString(R.string.please_enter_valid_email_message), toastAfterClick(login, R.id.login_button));

        Activity registration = clickAndFollow(login, R.id.no_account);
        // Each row holds an email, a password, the retyped password and the expected toast; the
        // first four rows are refused locally, the last by the backend.
        String[][] cases = {
            {"taken", "secret-pass", "secret-pass", login.getString(R.string.enter_email)},
            {"a@example.com", "", "", login.getString(R.string.enter_password)},
            {"a@example.com", "short", "short", login.getString(R.string.minimum_length)},
            {"a@example.com", "secret-pass", "secret-pasS", login.getString(R.string.retyped_match)},
            // 1503 from the backend: the account exists
            {"taken@example.com", "secret-pass", "secret-pass", login.getString(R.string.account_already_exist_error_message)},
        };
        for (String[] c : cases) {
            type(registration, R.id.registration_email_field, c[0]);
            type(registration, R.id.registration_password, c[1]);
            type(registration, R.id.retype_password, c[2]);
            // The message names the row's email and password, so a failing row can be told apart.
            assertEquals(c[0] + "/" + c[1], c[3], toastAfterClick(registration, R.id.signup_button));
        }

        // the profile takes 10 digits once separators and a leading 1 are dropped
        assertEquals("5125550100", PhoneUtils.getCleanPhoneNumber("+1 (512) 555-0100"));
        type(registration, R.id.registration_email_field, "rules@example.com");
        type(registration, R.id.registration_password, "secret-pass");
        type(registration, R.id.retype_password, "secret-pass");
        Activity profile = clickAndFollow(registration, R.id.signup_button);
        type(profile, R.id.first_name_field, "Zoë");
        type(profile, R.id.last_name_field, "Lee");
        // Nine digits, one short of the ten required, so the profile is refused.
        type(profile, R.id.phone_number_field, "512555010");
        assertEquals(login.getString(R.string.enter_valid_phone_number), toastAfterClick(profile, R.id.signup_button));

        // a phone reset needs the code and a retyped password of 6 or more
        UserController.getInstance().clearCurrentUser();
        // The EULA was accepted earlier in this test, so the launcher leads straight to sign-in.
        login = follow(launch());
        Activity forgot = clickAndFollow(login, R.id.forgot_link);
        type(forgot, R.id.phone_or_email_field, "5125550107");
        Activity reset = clickAndFollow(forgot, R.id.reset_button);
        type(reset, R.id.password_field, "new-pass");
        type(reset, R.id.passwordreentry_field, "new-pass");
        // Without a code the reset is refused with this toast.
        assertEquals("Please enter your passcode", toastAfterClick(reset, R.id.enter_button));
        // As before, the code typed always differs from the one sent, so the backend refuses the
        // reset.
        type(reset, R.id.passcode_field, "000000".equals(StandIns.capi().lastCodeSentTo("15125550107")) ? "111111" : "000000");
        assertEquals("Password reset unsuccessful", toastAfterClick(reset, R.id.enter_button));
    }
}
