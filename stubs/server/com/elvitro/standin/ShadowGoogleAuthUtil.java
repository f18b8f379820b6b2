/*
 * Stand-in for Google's token service as play-services-base 8.4.0's GoogleAuthUtil reaches it: on a device,
 * getToken(context, accountName, scope) binds to the Play services app, which Robolectric does not have. This
 * Robolectric shadow (name it in @Config(shadows = ...)) answers that call with the token the Google identity
 * stand-in issued for the account. GoogleAuthUtil inherits getToken from com.google.android.gms.auth.zzd, the class
 * shadowed here.
 * Test scope: used by the tests and the start command, never compiled into the app.
 */
package com.elvitro.standin;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.auth.zzd", isInAndroidSdk = false)
public class ShadowGoogleAuthUtil {

    @Implementation
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        String token = GoogleStandIn.tokenFor(accountName);
        if (token == null) {
            throw new GoogleAuthException("BadUsername");
        }
        return token;
    }
}
