/*
 * Stand-in for the Facebook identity provider (Facebook Login behind facebook-android-sdk 4.5.0): it keeps the
 * Facebook users it signs in (id, name, e-mail, access token) and answers at the SDK's boundary, as a finished login
 * would: the SDK's current access token and profile. Its login screen is not served here (signIn is that login
 * finishing); its Graph API answers through ShadowGraphResponse (the SDK's own setting, FacebookSdk.setFacebookDomain,
 * can only name a "graph."-prefixed host). The Rave stand-in checks tokens
 * with user(token); the CAPI stand-in takes the token as the user's Facebook social token.
 * Test scope: used by the tests and the start command, never compiled into the app.
 */
package com.elvitro.standin;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FacebookStandIn {
    /** The app id the stand-in's tokens are issued to when the app names none. */
    static final String APP_ID = "1000000000000001";
    private static final Map<String, String[]> sAccounts = new ConcurrentHashMap<>();
    /** The account id of each e-mail address: signing in again is the same Facebook user with a new token. */
    private static final Map<String, String> sIds = new ConcurrentHashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    private FacebookStandIn() {
    }

    /** Signs a Facebook user in on this device, as the SDK's login does; returns the access token. */
    public static String signIn(Context context, String name, String email) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
        if (FacebookSdk.getApplicationId() == null) {
            FacebookSdk.setApplicationId(APP_ID);
        }
        String id = sIds.computeIfAbsent(email, e -> String.valueOf(100000000000000L + (sRandom.nextLong() & 0xffffffffffL)));
        String token = "EAA" + Long.toString(sRandom.nextLong() & Long.MAX_VALUE, 36) + Long.toString(sRandom.nextLong() & Long.MAX_VALUE, 36);
        sAccounts.put(token, new String[]{id, name, email});
        long now = System.currentTimeMillis();
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), id,
                Arrays.asList("public_profile", "email"), Collections.<String>emptyList(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(now + 60L * 24 * 3600 * 1000), new Date(now)));
        int space = name.indexOf(' ');
        // the previous user's profile goes first: the SDK's Profile.equals fails on two profiles without middle names
        Profile.setCurrentProfile(null);
        Profile.setCurrentProfile(new Profile(id, space < 0 ? name : name.substring(0, space), null,
                space < 0 ? null : name.substring(space + 1), name, null));
        return token;
    }

    /** The signed-in user a token was issued to: {id, name, e-mail}; null for an unknown token. */
    public static String[] user(String token) {
        return token == null ? null : sAccounts.get(token);
    }
}
