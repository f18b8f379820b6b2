/*
 * Gifts manager with only a constructor, which hands the context to RaveCoreSupport for its shared
 * helpers.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.core.RaveGiftsManager;

public class RaveGiftsManagerImpl extends RaveCoreSupport implements RaveGiftsManager {

	public RaveGiftsManagerImpl(Context context) {
		super(context);
	}

}
