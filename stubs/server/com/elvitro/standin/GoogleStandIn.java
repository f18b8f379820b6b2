/*
 * Stand-in for the Google identity provider (the Google account on the device and Google's OAuth token service behind
 * Play services): it keeps the Google users it signs in (id, name, e-mail, token), signs the account in on the Play
 * services stand-in (Plus.signIn, stubs/java) and answers GoogleAuthUtil.getToken for it through
 * ShadowGoogleAuthUtil. The Rave stand-in checks tokens with user(token); the CAPI stand-in takes the token as the
 * user's Google social token.
 * Test scope: used by the tests and the start command, never compiled into the app.
 */
package com.elvitro.standin;

import com.google.android.gms.plus.Plus;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleStandIn {
    private static final Map<String, String[]> sAccounts = new ConcurrentHashMap<>();
    private static final Map<String, String> sTokens = new ConcurrentHashMap<>();
    /** The account id of each e-mail address: signing in again is the same Google user with a new token. */
    private static final Map<String, String> sIds = new ConcurrentHashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    private GoogleStandIn() {
    }

    /** Signs a Google user in on this device; returns the OAuth token GoogleAuthUtil.getToken will give for it. */
    public static String signIn(String name, String email) {
        String id = sIds.computeIfAbsent(email, e -> String.valueOf(100000000000000000L + (sRandom.nextLong() & 0xffffffffffffL)));
        String token = "ya29." + Long.toString(sRandom.nextLong() & Long.MAX_VALUE, 36) + Long.toString(sRandom.nextLong() & Long.MAX_VALUE, 36);
        sAccounts.put(token, new String[]{id, name, email});
        sTokens.put(email, token);
        Plus.signIn(id, name, email, null);
        return token;
    }

    public static void signOut(String email) {
        sTokens.remove(email);
        Plus.signOut();
    }

    /** Google stops accepting the account's token (its access was withdrawn); the device still hands it out. */
    public static void revoke(String email) {
        String token = sTokens.get(email);
        if (token != null) {
            sAccounts.remove(token);
        }
    }

    /** The token of the signed-in account with this e-mail, or null. */
    static String tokenFor(String email) {
        return email == null ? null : sTokens.get(email);
    }

    /** The signed-in user a token was issued to: {id, name, e-mail}; null for an unknown token. */
    public static String[] user(String token) {
        return token == null ? null : sAccounts.get(token);
    }
}
