/*
 * Sharing manager with only a constructor, which hands the context to RaveCoreSupport.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.core.RaveSharingManager;

public class RaveSharingManagerImpl extends RaveCoreSupport implements RaveSharingManager {

	public RaveSharingManagerImpl(Context context) {
		super(context);
	}
}
