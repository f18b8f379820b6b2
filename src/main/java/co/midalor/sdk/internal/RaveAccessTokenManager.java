/*
 * Clears stored access token data kept in a private shared preferences file.
 */
package co.midalor.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import co.midalor.sdk.internal.core.RaveCoreSupport;

public class RaveAccessTokenManager extends RaveCoreSupport {

	public static void clearCache(Context context) {
		final SharedPreferences share = context.getSharedPreferences("RaveAccessTokenManager", Context.MODE_PRIVATE);
		// commit writes synchronously, so the entries are gone when the method returns.
		share.edit().clear().commit();
	}

	protected RaveAccessTokenManager() {
		super(null);
	}

}
