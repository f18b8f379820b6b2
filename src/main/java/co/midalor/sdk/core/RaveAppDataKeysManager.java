/*
 * Defines callbacks for app data keys: a completion listener with the granted keys, the denied
 * keys or an error, and an observer told when keys change.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveException;

import java.util.List;

public interface RaveAppDataKeysManager {

	public interface RaveAppDataKeysStateListener {

		public void onComplete(String token, List<String> grantedKeys, List<String> deniedKeys, RaveException error);

	}

	public interface RaveAppDataKeysStateObserver {

		public void appDataKeyStateChanged(String token, List<String> keys);

	}

}
