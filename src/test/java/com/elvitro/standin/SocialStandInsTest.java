package com.elvitro.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveAuthentication;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The social SDK starts a guest session on the Rave stand-in and connects Facebook and Google+ users to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowGoogleAuthUtil.class)
public class SocialStandInsTest {

    @Test
    public void initializesAndConnectsFacebookAndGooglePlusUsers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RaveStandIn rave = RaveStandIn.start(0);
        try {
            RaveSettings.set(RaveSettings.General.ServerURL, rave.url());
            RaveSettings.set(RaveSettings.General.ApplicationID, "cybetec-standin");
            // as TOApplication does before it registers the plugins
            com.facebook.FacebookSdk.sdkInitialize(app);
            RaveAuthentication.registerConnectPlugin("Facebook");
            RaveAuthentication.registerConnectPlugin("Google+");
            complete(new Call() {
                public void run(RaveCompletionListener l) {
                    MidaLor.initializeRave(app, l);
                }
            });
            assertTrue(MidaLor.isLoggedInAsGuest());

            String facebookToken = FacebookStandIn.signIn(app, "Ada Lovelace", "ada@example.org");
            complete(new Call() {
                public void run(RaveCompletionListener l) {
                    MidaLor.connectTo("Facebook", l);
                }
            });
            assertTrue(MidaLor.isAuthenticated());
            assertEquals("ada@example.org", MidaLor.usersManager.getCurrent().getEmail());
            assertEquals(facebookToken, RaveAuthentication.getCurrentTokenFrom("Facebook"));

            String googleToken = GoogleStandIn.signIn("Ada Lovelace", "ada@gmail.example");
            complete(new Call() {
                public void run(RaveCompletionListener l) {
                    MidaLor.connectTo("Google+", l);
                }
            });
            assertEquals(googleToken, RaveAuthentication.getCurrentTokenFrom("Google+"));
            JsonObject user = rave.user(MidaLor.getCurrentUser().getRaveId());
            assertEquals(FacebookStandIn.user(facebookToken)[0], user.get("fb_uid").getAsString());
            assertEquals(GoogleStandIn.user(googleToken)[0], user.get("gplus_uid").getAsString());
        } finally {
            rave.stop();
        }
    }

    private interface Call {
        void run(RaveCompletionListener listener);
    }

    /** Runs the call and idles the main looper (Volley and AsyncTask answer there) until it completes. */
    private static void complete(Call call) throws InterruptedException {
        final RaveException[] result = new RaveException[1];
        final boolean[] done = new boolean[1];
        call.run(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                result[0] = exception;
                done[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done[0]);
        assertNull(result[0]);
    }
}
