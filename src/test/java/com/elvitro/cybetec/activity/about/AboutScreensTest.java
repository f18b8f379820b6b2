/*
 * Drives the About screen from the drawer. It checks the version label, the store intent, the
 * support e-mail body and the terms page. It then checks the Google Play services licence screen,
 * feeding that screen's text through a registered content stream. Each screen is reached by
 * starting the intent the previous one started, through AppLauncher.follow.
 */
package com.elvitro.cybetec.activity.about;

import static com.elvitro.cybetec.AppLauncher.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About → rate the app, terms of service and the Google open-source licences. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AppLauncher.standInsAndSettings();
    }

    @Test
    public void aboutRatesTheAppAndShowsTheTermsAndLicences() throws Exception {
        // the drawer's "About" row
        BaseActivity menu = (BaseActivity) AppLauncher.launch();
        // navigateToAbout only starts an intent; follow builds the activity that intent names.
        menu.navigateToAbout();
        Activity about = follow(menu);
        // The label must include this exact version text.
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().contains("5.4.2 : 74-PROD"));

        about.findViewById(R.id.btn_google_play).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.elvitro.cybetec", store.getDataString());

        // the support e-mail's body: the app and device, one a line
        about.findViewById(R.id.btn_email_support).performClick();
        // The e-mail intent travels inside the started intent's EXTRA_INTENT, so the body is read
        // from that inner intent.
        Intent email = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("\nApp version: 5.4.2\nAndroid: 15\nDevice: "));

        about.findViewById(R.id.btn_to_eula).performClick();
        Activity terms = follow(about);
        assertTrue(terms instanceof LicenseActivity);
        assertEquals("file:///android_asset/terms_of_service.html",
                shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Opening the asset throws IOException if terms_of_service.html isn't packaged. This shows
        // the loaded URL points at a real file.
        RuntimeEnvironment.getApplication().getAssets().open("terms_of_service.html").close();

        // the device's Google Play services and their open-source notice
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                Uri.parse("android.resource://com.google.android.gms/raw/oss_notice"),
                new ByteArrayInputStream("Open-source notices of Google Play services".getBytes("UTF-8")));
        // clickMenuItem returns false when nothing handles the item, which would fail here.
        assertTrue(shadowOf(about).clickMenuItem(R.id.menu_google_play_license));
        Activity licences = follow(about);
        assertTrue(licences instanceof GoogleOpenSourceLicenseActivity);
        TextView text = (TextView) licences.findViewById(R.id.textview);
        // The text isn't there right after start. This idles the main looper in 10 ms steps, up to
        // 200 rounds, until it appears.
        for (int i = 0; i < 200 && text.getText().length() == 0; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("Open-source notices of Google Play services", text.getText().toString());
    }
}
