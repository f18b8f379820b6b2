/*
 * Contract for syncing a plugin's friends, reporting completion through a RaveCompletionListener.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

public interface RaveCoreContacts {
    void tryFriendsSync(String pluginKeyName, boolean necessary, RaveCompletionListener listener);
}
