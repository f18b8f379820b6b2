/*
 * Holds one RaveServerGateway, built from the context, that callers reach through getGateway.
 */
package co.midalor.sdk.internal.net.servers.rave;

import android.content.Context;

import co.midalor.sdk.internal.net.RaveServerGateway;

/**
 * The Rave server (RaveSettings.General.ServerURL), reached through a RaveServerGateway.
 */
public class RaveServer {

    private final RaveServerGateway mGateway;

    public RaveServer(Context context) {
        // The gateway is created once here, so every request through this server shares it.
        mGateway = new RaveServerGateway(context);
    }

    public RaveServerGateway getGateway() {
        return mGateway;
    }
}
