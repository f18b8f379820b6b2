package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveMergeUser;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.core.auth.RavePluginPersistenceManager;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.login.RaveLoginStatusListener;

/**
 * Internal authentication contract. RaveCoreSupport casts MidaLor.authenticationManager to this
 * type to read the meta user and to report user updates.
 */
public interface RaveCoreAuthentication {

	boolean isAnonymous();

	boolean isLoggedIn();

	RavePluginPersistenceManager getPluginPersistenceManager();

	void onStart(RaveCompletionListener raveCompletionListener);

	/**
	 * This is called when the SID may no longer work
	 * @param raveCompletionListener
	 */
	void invalidSID(RaveCompletionListener raveCompletionListener);

	RaveMetaUser getMetaUser();

	String getSessionID();

	/**
	 * Called after the active user is saved to the cache; saveToCurrentUser passes a null
	 * listener.
	 */
	void onUserUpdated(User currentUserDao, RaveCompletionListener raveCompletionListener);

	void didNetworkChange(RaveCompletionListener raveCompletionListener);

    /**
	 * Registers the device (for push)
	 * @param pushToken The token to register with the server
	 * @param raveCompletionListener
	 */
	void registerDeviceId(String pushToken,
			RaveCompletionListener raveCompletionListener);
	
	public void fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus status, RaveException e);

	
	public static interface RaveConflictUserInfoListener {

		void onComplete(RaveMergeUser raveConflictUserInfo, RaveException exception);
		
	}
	
}
