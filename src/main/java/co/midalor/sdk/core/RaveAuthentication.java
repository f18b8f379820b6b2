package co.midalor.sdk.core;

import co.midalor.sdk.MidaLor;

/**
 * this is a facade for {@link RaveAuthenticationManager}
 * 
 * {@link MidaLor}
 */
public class RaveAuthentication {

    /**
     * Every method here forwards to MidaLor.authenticationManager, which must be set before any
     * call. Results and plugin lookups are whatever that manager returns.
     */
    public static Object getConnectPlugin(String identifier) {
	return MidaLor.authenticationManager.getConnectPlugin(identifier);
    }

    public static void registerConnectPlugin(String name) {
	MidaLor.authenticationManager.registerConnectPlugin(name);
    }

    public static String getCurrentTokenFrom(String pluginName) {
	return MidaLor.authenticationManager.getCurrentTokenFrom(pluginName);
    }

    public static void fetchConnectStateOf(String pluginName, RaveAuthenticationManager.RaveConnectStateListener listener) {
	MidaLor.authenticationManager.fetchConnectStateOf(pluginName, listener);
    }

}
