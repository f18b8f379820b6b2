// Stand-in helper (no class of Google Play services; play-services-plus is not served, location and maps only in
// versions that need base 17): the client half of an Api whose work is done in this process instead of by the Play
// services app. It plugs into the served GoogleApiClient of play-services-base 8.4.0, whose client interface Api.zzb
// names connect zza(GoogleApiClient.zza).
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public abstract class LocalApiClient implements Api.zzb {
    protected final Context mContext;
    protected final Looper mLooper;
    private final GoogleApiClient.ConnectionCallbacks mCallbacks;
    private boolean mConnected;

    protected LocalApiClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
        mContext = context;
        mLooper = looper;
        mCallbacks = callbacks;
    }

    /** Makes the client ready; returns ConnectionResult.SUCCESS or why it can't connect. */
    protected abstract ConnectionResult onConnect();

    /** Releases what onConnect and later calls took. */
    protected void onDisconnect() {
    }

    /** The Api for clients made by the factory, under the key GoogleApiClient looks them up by. */
    public static <C extends LocalApiClient> Api<Api.ApiOptions.NoOptions> api(String name, final Factory<C> factory,
            Api.zzc<C> key) {
        return new Api<Api.ApiOptions.NoOptions>(name, new Api.zza<C, Api.ApiOptions.NoOptions>() {
            @Override
            public C zza(Context context, Looper looper, com.google.android.gms.common.internal.zzf settings,
                    Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                    GoogleApiClient.OnConnectionFailedListener failedListener) {
                return factory.create(context, looper, callbacks);
            }
        }, key);
    }

    public interface Factory<C extends LocalApiClient> {
        C create(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks);
    }

    /**
     * connect: GoogleApiClient calls it on a worker thread and takes the result on its own looper; after a success
     * it asks for the remote service, and the client is connected once it says so to the callbacks.
     */
    @Override
    public void zza(final GoogleApiClient.zza callbacks) {
        new Handler(mLooper).post(new Runnable() {
            @Override
            public void run() {
                ConnectionResult result = onConnect();
                mConnected = result.isSuccess();
                callbacks.zza(result);
            }
        });
    }

    @Override
    public void disconnect() {
        if (mConnected) {
            mConnected = false;
            onDisconnect();
        }
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    /** getRemoteService: there is no remote service, the client is ready at once (said on the client's looper). */
    @Override
    public void zza(zzp accountAccessor, Set<Scope> scopes) {
        new Handler(mLooper).post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onConnected(null);
            }
        });
    }

    /** requiresSignIn */
    @Override
    public boolean zzmE() {
        return false;
    }

    /** requiresAccount */
    @Override
    public boolean zznb() {
        return false;
    }

    /** getSignInIntent */
    @Override
    public Intent zznc() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append(getClass().getSimpleName()).append(" connected=").println(mConnected);
    }

    /** getServiceBrokerBinder: none, nothing is bound. */
    @Override
    public IBinder zzoT() {
        return null;
    }
}
