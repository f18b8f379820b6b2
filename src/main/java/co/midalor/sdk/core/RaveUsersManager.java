/*
 * Defines management of the signed-in user: reading it, observing changes to its fields, and
 * pushing profile edits or a picture with completion listeners. RaveUserChanges is a plain holder
 * of editable fields that is passed to pushUserChanges.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.core.RaveUserImpl;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface RaveUsersManager {

	public static class RaveUserChanges {

		public Date birthdate;
		public String displayName;
		public String email;
		public String gender;
		public String realName;

	}

	public static interface RaveCurrentUserObserver {

		public void userChanged(Collection<String> changedFields);

	}

	public static interface RaveUsersListener {

		public void onComplete(List<RaveUser> users, RaveException error);

	}

	public void addCurrentUserObserver(RaveCurrentUserObserver observer);

	/**
	 * Returns the concrete RaveUserImpl; the RaveUsers facade widens it to RaveUser.
	 */
	public RaveUserImpl getCurrent();

	public void pushProfilePicture(final String file, RaveCompletionListener listener);

	public void pushUserChanges(RaveUserChanges changes, RaveCompletionListener listener);

	public void updateCurrent(RaveCompletionListener listener);

}
