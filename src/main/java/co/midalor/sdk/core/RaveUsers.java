package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

/**
 * this is a facade for {@link RaveUsersManager}.
 * 
 * {@link MidaLor}
 */
public class RaveUsers {
    /**
     * Each method forwards to MidaLor.usersManager, which must be set before any call.
     */
    public static void addCurrentUserObserver(RaveUsersManager.RaveCurrentUserObserver observer) {
	MidaLor.usersManager.addCurrentUserObserver(observer);
    }

    /**
     * The manager returns its RaveUserImpl, exposed here as a RaveUser.
     */
    public static RaveUser getCurrent() {
	return MidaLor.usersManager.getCurrent();
    }

    public static void pushProfilePicture(String file, RaveCompletionListener listener) {
	MidaLor.usersManager.pushProfilePicture(file, listener);
    }

    public static void pushUserChanges(RaveUsersManager.RaveUserChanges changes, RaveCompletionListener listener) {
	MidaLor.usersManager.pushUserChanges(changes, listener);
    }
}
