/*
 * Defines plugin-based authentication: connecting or logging in through a named plugin, reading
 * its token and connect state, logging out, and registering plugins. Nested interfaces carry the
 * asynchronous results, and the policies a caller can supply for connect conflicts, disconnects
 * and token imports. The conflict and disconnect policies each receive a callback object through
 * which they report when their handling is done.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.login.RaveLoginStatusListener;

import java.util.Collection;

public interface RaveAuthenticationManager {

    public static interface RaveConflictResolutionCallback {

	public void conflictHandlingComplete(Exception error);

    }

    public static interface RaveConflictResolutionPolicy {

	enum ConflictType {
	    PluginAccountAlreadyAssociatedWithRaveAccount, PluginAccountAlreadyInUse
	}

	public void onConnectConflict(String pluginName, ConflictType conflictType, RaveException error, RaveConflictResolutionCallback callback);

    }

    public static interface RaveConnectStateListener {

	public void onComplete(boolean connected, String token, RaveException error);

    }

    public static interface RaveDisconnectPolicy {
	public void onDisconnect(String pluginName, RaveDisconnectResolutionCallback callback);
    }

    public static interface RaveDisconnectResolutionCallback {
	public void finishDisconnectHandling(boolean deleteContacts, Exception error);
    }

    public static interface RaveReadinessListener {
	public void onComplete(boolean success, RaveException error);
    }

    public static enum RaveCALState {
	STATE_NONE,

	STATE_NO_PERMISSION,

	STATE_ENABLED,

	STATE_OPTED_OUT;

	/**
	 * Maps a stored integer to a state: 1, 2 and 3 give NO_PERMISSION, ENABLED and OPTED_OUT, and
	 * any other value, such as 0, -1 or 7, falls back to STATE_NONE. These codes equal the
	 * constants' ordinals, so keep the switch in step when constants are added or reordered.
	 */
	public static RaveCALState getState(int value) {
	    switch (value) {
	    case 1:
		return STATE_NO_PERMISSION;
	    case 2:
		return STATE_ENABLED;
	    case 3:
		return STATE_OPTED_OUT;
	    default:
		return STATE_NONE;
	    }
	}

    }

    public static interface RaveTokenImportPolicy {
	public void performPostImportAction(String pluginName, RaveCompletionListener listener);

	public boolean shouldImportToken(String pluginName);
    }

    public void connectTo(String pluginName, RaveCompletionListener listener);

    public void fetchConnectStateOf(String pluginName, RaveConnectStateListener listener);

    public void fetchThirdPartyInfo(String pluginName, RaveConnectStateListener listener);

    public Object getConnectPlugin(String identifier);

    public Collection<? extends Object> getConnectPlugins();

    public String getCurrentTokenFrom(String pluginName);

    public void logOut(RaveCompletionListener listener);

    public void loginWith(String pluginName, RaveCompletionListener listener);

    public void registerConnectPlugin(String relName);

    public void setLoginStatusListener(RaveLoginStatusListener listener);

}
