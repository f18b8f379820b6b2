package com.elvitro.cybetec.activity.user;

import static com.elvitro.cybetec.AppLauncher.follow;
import static com.elvitro.cybetec.AppLauncher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.about.LicenseActivity;
import com.elvitro.cybetec.preferences.InternalState;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.wefika.horizontalpicker.HorizontalPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account screens driven the way a new user goes through them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AppLauncher.standInsAndSettings();
    }

    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.call());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks and runs the looper until the activity starts another one. */
    static Activity clickAndFollow(final Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return follow(a);
    }

    /** Brings an item of a tip picker to the middle and taps it. */
    static void tapItem(HorizontalPicker picker, int item) {
        picker.setSelectedItem(item);
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Hands the result of a finished activity back to the one that started it, as the host does. */
    static void returnTo(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** From the launcher through the tutorial and the EULA (accepted) to the sign-in screen. */
    static Activity signInScreen() throws Exception {
        Activity login = clickAndFollow(launch(), R.id.skip_or_get_started);
        Activity license = follow(login);
        assertTrue(license instanceof LicenseActivity);
        license.findViewById(R.id.button_ok).performClick();
        returnTo(login, license);
        assertTrue(InternalState.getLastVersionCodeWithAcceptedLicense(login) > 0);
        assertTrue(!login.isFinishing());
        return login;
    }

    @Test
    public void registerFillTheProfileWithAPhotoAndVerifyThePhone() throws Exception {
        Activity login = signInScreen();
        Activity registration = clickAndFollow(login, R.id.no_account);
        type(registration, R.id.registration_email_field, "new@example.com");
        type(registration, R.id.registration_password, "secret-pass");
        type(registration, R.id.retype_password, "secret-pass");
        Activity profile = clickAndFollow(registration, R.id.signup_button);
        assertTrue(profile instanceof ProfileInfoActivity);
        assertTrue(UserController.getInstance().getCurrentUser().isAuthenticated());

        type(profile, R.id.first_name_field, "Ann");
        type(profile, R.id.last_name_field, "Lee");
        type(profile, R.id.phone_number_field, "5125550101");
        tapItem((HorizontalPicker) profile.findViewById(R.id.preferred_tip_picker), 3);
        // the gallery hands back a picture, then the crop app writes its output
        profile.findViewById(R.id.profile_image_view).performClick();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // (the file behind the app's FileProvider URI: Robolectric can't open provider streams on this JDK)
        File cropped = new File(new File(profile.getFilesDir(), "temporary_images"), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertNotNull(UserController.getInstance().getProfilePhoto());

        Activity verification = clickAndFollow(profile, R.id.signup_button);
        assertTrue(verification instanceof PhoneVerificationActivity);
        String code = StandIns.capi().lastCodeSentTo("15125550101");
        assertNotNull(code);
        // a wrong code is refused with the app's message
        type(verification, R.id.passcode_field, "000000".equals(code) ? "111111" : "000000");
        verification.findViewById(R.id.enter_button).performClick();
        until(() -> verification.getString(R.string.verify_no_success).equals(ShadowToast.getTextOfLatestToast()));
        // resend sends a new code
        Activity again = clickAndFollow(verification, R.id.resend_text);
        assertEquals(2, StandIns.capi().smsTo("15125550101").size());
        type(again, R.id.passcode_field, StandIns.capi().lastCodeSentTo("15125550101"));
        Activity venues = clickAndFollow(again, R.id.enter_button);
        assertEquals("com.elvitro.cybetec.activity.venue.VenueListActivity", venues.getClass().getName());
        UserAccount user = UserController.getInstance().getCurrentUser();
        assertEquals("Ann", user.getFirstName());
        assertEquals(25, user.getPreferredTip());
    }
}
