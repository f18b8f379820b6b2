/*
 * Promotions manager with only a constructor, which passes the context on to RaveCoreSupport.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.core.RavePromotionsManager;

public class RavePromotionsManagerImpl extends RaveCoreSupport implements RavePromotionsManager {
	
	public RavePromotionsManagerImpl(Context context) {
		super(context);
	}
}
