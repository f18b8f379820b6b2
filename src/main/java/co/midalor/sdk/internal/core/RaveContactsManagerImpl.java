package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;

import java.util.Date;
import java.util.List;

/**
 * Contacts manager that posts phone-book emails and decides when a connect plugin should sync its
 * friends.
 */
public class RaveContactsManagerImpl extends RaveCoreSupport implements
        RaveContactsManager, RaveCoreContacts {

	protected static final String TAG = RaveContactsManagerImpl.class.getName();

	public RaveContactsManagerImpl(Context context) {
		super(context);
	}

	@Override
	public void addPhoneBookContactsByEmail(List<String> emails, RaveCompletionListener listener) {
		assertInitialized();
		
		// The callback goes on the shared me manager before posting, so the outcome of this post
		// reaches this listener.
		MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getMeManager().postContacts(ContactsSource.CONTACTS, ContactsPostField.EMAILS, emails);
	}

	@Override
	public void tryFriendsSync(String pluginKeyName, boolean necessary, RaveCompletionListener listener) {
		RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
		if(plugin == null) {
			// An unknown plugin key is the only case reported as an error; a disabled sync
			// completes with no exception.
			callSafely(TAG, listener, new RaveException("No plugin for " + pluginKeyName));
			return;
		}
		if(!isFriendSyncEnabled(pluginKeyName)) {
			callSafely(TAG, listener, null);
			return;
		}
		if(!necessary) {
			// Sync if never synced or the last sync is older than the update interval
			Date lastSync = plugin.getLastFriendsSyncDate();
			// The age is in milliseconds, so the interval setting is read as milliseconds. A sync
			// 10 minutes ago is 600000 ms old, and it counts as stale only if the interval is
			// below that.
			if(lastSync == null || (new Date()).getTime() - lastSync.getTime()
					> RaveSettings.getAsInteger(RaveSettings.General.ContactsUpdateInterval)) {
				necessary = true;
			}
		}
		if(necessary) {
			plugin.syncFriends(listener);
		} else {
			callSafely(TAG, listener, null);
		}
	}

	/**
	 * Checks if the FriendSync is enabled for the given plugin, taking into account the plugin's
	 * sync state, its readiness and the AutoSyncFriends setting.
	 * @param pluginKeyName
	 * @return true if friend sync is enabled for the plugin
	 */
	public boolean isFriendSyncEnabled(String pluginKeyName) {
		boolean enable = false;
		RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
		boolean paramEnable;
		// With no plugin or no current token, sync is off whatever the plugin's sync state is.
		if(plugin == null || plugin.getCurrentToken() == null) return false;
		
		RaveConnectPlugin.RaveFriendsSyncState state = plugin.getFriendsSyncState();
		if(state == RaveConnectPlugin.RaveFriendsSyncState.ENABLED) {
			//If friends sync is explicitly enabled for the plugin, it is enabled unless the user is
			//authenticated and the plugin is not ready.
			enable = (!MidaLor.isAuthenticated() || plugin.getLastKnownReadiness());
		} else if(state != RaveConnectPlugin.RaveFriendsSyncState.DISABLED) {
			// Any state other than ENABLED or DISABLED falls back to the AutoSyncFriends list. The
			// plugin must also be ready.
			List<String> autoList = RaveSettings.getAsList(RaveSettings.General.AutoSyncFriends);
			paramEnable = autoList != null && autoList.contains(pluginKeyName);
			enable = paramEnable && plugin.getLastKnownReadiness();
		}
		return enable;
	}

}
