package co.midalor.sdk.internal;

import android.content.Context;

/**
 * Owns the application configuration synced from the server; it lives in the session mediator.
 */
public class RaveConfigManager {

    private Context mContext;
    private RaveSessionMediator mMediator;

    public RaveConfigManager(Context context, RaveSessionMediator mediator) {
        mContext = context;
        mMediator = mediator;
    }

    public RaveApplicationConfiguration getApplicationConfig() {
        return mMediator.getApplicationConfig();
    }
}
