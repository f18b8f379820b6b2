// Stand-in for com.google.android.gms.plus.Plus (play-services-plus, not served): the Plus Api for GoogleApiClient,
// answering with the Google account signed in on this machine's sign-in stand-in instead of the Play services app.
// The identity stand-in (or a test) signs an account in with signIn; with none, connecting fails with
// SIGN_IN_REQUIRED, as it does on a device with no Google account.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.LocalApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    private static final Api.zzc<PlusClient> CLIENT_KEY = new Api.zzc<PlusClient>();

    public static final Api<Api.ApiOptions.NoOptions> API = LocalApiClient.api("Plus.API",
            new LocalApiClient.Factory<PlusClient>() {
                @Override
                public PlusClient create(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
                    return new PlusClient(context, looper, callbacks);
                }
            }, CLIENT_KEY);

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    /** The account signed in on this machine; null when none is. */
    private static volatile SignedInAccount sSignedIn;

    private Plus() {
    }

    /** Signs a Google account in, as the sign-in stand-in does; displayName is "given family". */
    public static void signIn(String id, String displayName, String email, String imageUrl) {
        sSignedIn = new SignedInAccount(id, displayName, email, imageUrl);
    }

    public static void signOut() {
        sSignedIn = null;
    }

    /** zza(key) is GoogleApiClient.getClient(key) in play-services-base 8.4.0. */
    private static PlusClient plusClient(GoogleApiClient client) {
        return client.zza(CLIENT_KEY);
    }

    private static final class SignedInAccount {
        final String mId;
        final String mDisplayName;
        final String mEmail;
        final String mImageUrl;

        SignedInAccount(String id, String displayName, String email, String imageUrl) {
            mId = id;
            mDisplayName = displayName;
            mEmail = email;
            mImageUrl = imageUrl;
        }
    }

    public static final class Account {
        Account() {
        }

        /** The e-mail address of the account the client connected with. */
        public String getAccountName(GoogleApiClient client) {
            return plusClient(client).mAccount.mEmail;
        }
    }

    public static final class People {
        People() {
        }

        public Person getCurrentPerson(GoogleApiClient client) {
            return plusClient(client).mPerson;
        }
    }

    private static class PlusClient extends LocalApiClient {
        private SignedInAccount mAccount;
        private Person mPerson;

        PlusClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            super(context, looper, callbacks);
        }

        @Override
        protected ConnectionResult onConnect() {
            mAccount = sSignedIn;
            if (mAccount == null) {
                return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
            }
            mPerson = new Person(mAccount.mDisplayName, mAccount.mImageUrl);
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }

        @Override
        protected void onDisconnect() {
            mAccount = null;
            mPerson = null;
        }
    }
}
