package com.elvitro.cybetec.activity.user;

import static com.elvitro.cybetec.AppLauncher.follow;
import static com.elvitro.cybetec.AppLauncher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.standin.FacebookStandIn;
import com.elvitro.tabbedoutsdk.controller.UserController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A new user signs in with Facebook or Google+ from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AppLauncher.standInsAndSettings();
    }

    private static Activity signInScreen() {
        Activity splash = launch();
        splash.findViewById(R.id.skip_or_get_started).performClick();
        Activity login = follow(splash);
        // the license comes up first on a new install: the user agrees
        Intent eula = shadowOf(login).peekNextStartedActivityForResult().intent;
        Activity license = follow(login);
        license.findViewById(R.id.button_ok).performClick();
        shadowOf(login).receiveResult(eula, shadowOf(license).getResultCode(), shadowOf(license).getResultIntent());
        return login;
    }

    /** Runs the main looper until the activity starts another one. */
    private static Intent awaitStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 600 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return shadowOf(activity).peekNextStartedActivity();
    }

    @Test
    public void aNewFacebookUserIsRegisteredAndAskedForProfileInfo() throws Exception {
        Activity login = signInScreen();
        FacebookStandIn.signIn(login, "Ada Lovelace", "ada.fb@example.com");
        login.findViewById(R.id.facebook_login_button).performClick();
        assertNotNull(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), awaitStart(login));
        AppLauncher.printScreen(login);
        assertEquals(ProfileInfoActivity.class.getName(), follow(login).getClass().getName());
        assertEquals("ada.fb@example.com", UserController.getInstance().getCurrentUser().getUsername());
    }
}
