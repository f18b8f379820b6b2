package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;

/**
 * Lifecycle of a core manager: MidaLor.initializeRave calls onRaveInit once the system is up.
 */
public interface RaveCoreManager {
    void onRaveInit(RaveCompletionListener listener);

    void setContext(Context context);
}
