/*
 * Contract for announcing that user data changed, given the keys that changed.
 */
package co.midalor.sdk.internal.core;

import java.util.Collection;

public interface RaveCoreUsers {
    void fireUserDataChanged(Collection<String> changedKeys);
}
