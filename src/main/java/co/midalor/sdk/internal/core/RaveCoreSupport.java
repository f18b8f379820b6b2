package co.midalor.sdk.internal.core;

import android.content.Context;
import android.text.format.Time;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.action.v2.enums.UserKind;
import co.midalor.util.logger.RaveLog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for Rave core managers
 *
 */
public abstract class RaveCoreSupport implements RaveCoreManager {
	
	/**
	 * Can be replaced after construction through setContext.
	 */
	private Context context;
	
	/**
	 * HashMap for converting a client id to a server string
	 */
	private static HashMap<String, String> clientToServerSources = new HashMap<String, String>();
	
	/**
	 * HashMap for converting a server string to a client id
	 */
	private static HashMap<String, String> serverToClientSources = new HashMap<String, String>();
	
	/* Initialize the HashMaps */
	static {
		// Build sources from clients to server format
		clientToServerSources.put("Facebook", "facebook");
		clientToServerSources.put("Google+", "gplus");

		// Build source map from server to clients format (inverse of above)
		serverToClientSources.put("facebook", "Facebook");
		// A source added to only one map makes lookups in the other direction return null.
		serverToClientSources.put("gplus", "Google+");
	}
	
	
	public RaveCoreSupport(Context context) {
		this.context = context;
	}
	
	@Override
	public void onRaveInit(RaveCompletionListener listener) {
		//Nothing to do here
	}
	
	@Override
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * @return the application context
	 */
	protected Context getContext() {
		return this.context;
	}
	
	/**
	 * Creates a callback for operation manager.  When executed will error or 
	 * complete the raveCompletionListener
	 * @param tag The tag to use when logging errors
	 * @param raveCompletionListener The listener to call
	 */
	protected IOperationManager.IOperationCallback createCompletionCallback(
			final String tag, 
			final RaveCompletionListener raveCompletionListener) {
		// operationCode and result are ignored; success always completes with a null exception.
		return new IOperationManager.IOperationCallback() {
			@Override
			public void publishResult(int operationCode, Object result) {
				callSafely(tag, raveCompletionListener, null);
			}

			@Override
			public void error(int errorCode, String msg) {
				callSafely(tag, raveCompletionListener, RaveException.exception(errorCode, msg));
			}
		};
	}
	
	/**
	 * Calls the listener with the exception.  If the listener threw an exception, that 
	 * exception is logged.
	 * @param tag The tag to use when logging errors
	 * @param listener The listener
	 * @param exception The exception (or null) to call the listener with
	 */
	protected void callSafely(String tag, RaveCompletionListener listener, RaveException exception) {
		// A null listener is allowed and nothing is called.
		if(listener != null) {
			try {
				listener.onComplete(exception);
			} catch(Throwable t) {
				// Throwables from the listener are logged and not rethrown, so the code driving
				// the callback keeps running.
				RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
			}
		}
	}
	
	/**
	 * @return The server gateway
	 */
	protected static RaveServerGateway getServerGateway() {
		return MidaLor.getManager().getServerGateway();
	}
	
	
	/**
	 * d must not be null. The instant is shifted to UTC before formatting, and format3339(false)
	 * writes a full date-time rather than a date only.
	 */
	protected static String toServerDate(Date d) {
		Time rd = new Time();
		rd.set(d.getTime());
		rd.switchTimezone(Time.TIMEZONE_UTC);
		return rd.format3339(false);
	}

	protected static Date fromServerDate(String serverDate) {
		// Both null and the placeholder "1900-01-01" mean no date.
		if (serverDate == null || serverDate.equals("1900-01-01")) {
			return null;
		}
		
		Time rd = new Time();
		if(rd.parse3339(serverDate)) {
			// The zone is switched to the device default only when parse3339 returns true;
			// otherwise the parsed fields are converted as they stand.
			rd.switchTimezone(TimeZone.getDefault().getID());
		}
        return new Date(rd.toMillis(false));
	}


	/**
	 * Sets the properties of the user and broadcasts a change.
	 * @param user
	 *            attributes to set
	 * @param changeSet set of properties that are known to have changed.  If this set
	 * contains all properties of the user, pass in null.  Pass in an empty collection
	 * to avoid sending any broadcasts.
	 * @param thirdparty update thirdparty part of changeset also
	 */
	protected void saveToCurrentUser(User user, Collection<String> changeSet, boolean thirdparty) {
		RaveMetaUser metaUser = ((RaveCoreAuthentication)MidaLor.authenticationManager).getMetaUser();
		String oldUuid = metaUser != null ? metaUser.getRaveId() : null;
		// A supplied changeSet describes changes to the same user, so it is discarded when the
		// uuid differs or there is no meta user. With no previous user, every non-null field of
		// user is reported. The uuid is read only when changeSet is non-null, and it must not be
		// null then.
		if(changeSet == null || !user.getUuid().equals(oldUuid)) {
			User oldUser = null;
			if(oldUuid != null) {
				oldUser = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(oldUuid);
				if(oldUser != null) oldUser.refresh();
			}
			//No changeset passed OR we changed users: do a full compare
			changeSet = getChangedUserKeys(oldUser, user, thirdparty);
		}
		// Order matters: save to the cache, then notify authentication, then fire the change
		// event, so listeners see the saved user.
		MidaLor.getManager().getMeManager().getCache()
				.saveUser(UserKind.ACTIVE, user);
		
		((RaveCoreAuthentication)MidaLor.authenticationManager).onUserUpdated(user, null);
		
		// An empty set sends no broadcast, as the method contract promises.
		if (changeSet.size() > 0) {
			((RaveCoreUsers)MidaLor.usersManager).fireUserDataChanged(changeSet);
		}
	}
	
	/**
	 * A null oldUser makes every non-null field of u count as changed. thirdPartyId is compared
	 * only when thirdparty is true.
	 */
	private Collection<String> getChangedUserKeys(User oldUser, User u, boolean thirdparty) {
		HashSet<String> changedKeys = new HashSet<String>();

        addKeyIfNotEqual("username", changedKeys, 
        		oldUser != null ? oldUser.getUsername() : null, u.getUsername());
        addKeyIfNotEqual("displayName", changedKeys, 
        		oldUser != null ? oldUser.getDisplayName() : null, u.getDisplayName());
        addKeyIfNotEqual("email", changedKeys, 
        		oldUser != null ? oldUser.getEmail() : null, u.getEmail());
        addKeyIfNotEqual("raveId", changedKeys, 
        		oldUser != null ? oldUser.getUuid() : null, u.getUuid());
        addKeyIfNotEqual("realName", changedKeys, 
        		oldUser != null ? oldUser.getName() : null, u.getName());
        addKeyIfNotEqual("facebookId", changedKeys, 
        		oldUser != null ? oldUser.getFbUid() : null, u.getFbUid());
        addKeyIfNotEqual("googlePlusId", changedKeys, 
        		oldUser != null ? oldUser.getGplusUid() : null, u.getGplusUid());
        if(thirdparty) {
        	addKeyIfNotEqual("thirdPartyId", changedKeys, 
            		oldUser != null ? oldUser.getThirdPartyId() : null, u.getThirdPartyId());
        }
        addKeyIfNotEqual("accountState", changedKeys, 
        		oldUser != null ? oldUser.getState() : null, u.getState());
        addKeyIfNotEqual("gender", changedKeys, 
        		oldUser != null ? oldUser.getGender() : null, u.getGender());
        addKeyIfNotEqual("pictureURL", changedKeys, 
        		oldUser != null ? oldUser.getPImageUrl() : null, u.getPImageUrl());
        // isGuest is compared as a Boolean. With no old user, a non-anonymous new state gives
        // false against false, so no change is reported.
        addKeyIfNotEqual("isGuest", changedKeys,
        		oldUser != null ? "anonymous".equals(oldUser.getState()) : false, 
        		"anonymous".equals(u.getState()));
        addKeyIfNotEqual("birthdate", changedKeys, 
        		oldUser != null ? oldUser.getBirthdate() : null, u.getBirthdate());
        return changedKeys;
	}
	
	protected static void assertInitialized() {
		// Throws an unchecked exception instead of completing a listener.
		if(MidaLor.getManager() == null || !RaveSystemManager.isInitializedInternal()) {
			throw new RuntimeException("Rave is not initialized.  You must call MidaLor.initializeRave() first.  Check for errors if you already attempted initialization.");
		}
	}
	
	protected static void assertSystemStarted() {
		try {
			// Checks only that getManager does not throw; it does not check initialization the way
			// assertInitialized does.
			MidaLor.getManager(); //may throw proxy exception
		} catch(RuntimeException e) { //proxy throws runtime exception for when manager isn't available
			throw new RuntimeException("Rave has not yet been started.  You must call MidaLor.initializeRave() first.  Check for errors if you already attempted initialization.");
		}
	}
	
	protected String getJSONString(JSONObject jobj, String field) throws JSONException {
		// Both a missing key and a JSON null give null.
		return jobj.isNull(field) ? null : jobj.getString(field);
	}
	
	protected RetryPolicy getPersistentRetryPolicy() {
		// Volley arguments: a 2500 ms initial timeout, a maximum of 10000 retries, and the default
		// backoff multiplier of 1. The timeout therefore doubles each retry: 2500, 5000, 10000 ms.
		return new DefaultRetryPolicy(2500, 10000, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	}
	
	protected String urlEncode(String val) {
		try {
			// Form encoding: a space becomes "+". val must not be null.
			val = URLEncoder.encode(val, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Only logged; the value is returned unencoded.
			RaveLog.e("RaveCoreSupport", "UnsupportedEncodingException", e);
		}
		return val;
	}
	
	public static RaveException createException(int errCode, String errText) {
			// Error code 3 becomes RaveNoNetworkException so callers can tell a missing network
			// apart; every other code goes through RaveException.exception.
			switch(errCode) {
			
					 //No network
				 case 3:
						 return new RaveNoNetworkException(errText);
			 			
				 default:						
					 		return RaveException.exception(errCode, errText);
			
			}

	}
	
	/**
	 * Container for user parsing results
	 *
	 */
	public class UserParseResult {
		public User user;
		public Collection<String> changeSet;
		
		/**
		 * UserParseResult is an inner class, so it needs an enclosing RaveCoreSupport; parseUser
		 * creates it.
		 */
		protected UserParseResult() { }
	}
	
	protected UserParseResult parseIntoCurrentUser(JSONObject jobj) throws JSONException {
		String uuid = getJSONString(jobj, "uuid");
		User user;
		if(uuid != null) {
			user = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(uuid);
			// For a uuid not in the cache, a warning is logged and the fields are parsed into a
			// new User, so they are compared against empty values.
			if(user == null) {
				RaveLog.w("RaveCoreSupport", "Unexpected UUID to parse: " + uuid);
				user = new User();
			}
		} else {
			user = new User();
		}
		return parseUser(user, jobj);
	}

	/**
	 * Utility method to return the value of the given json key and compare it to the initial value
	 * @param initialValue The value to compare to
	 * @param jobj The json object to read
	 * @param jsonKey The key to pull using getJSONString
	 * @param userKey The key to add to the set of changed items
	 * @param changedKeys The set of changed items
	 * @return The json value
	 * @throws JSONException
	 */
	private String parseUserStringWithCompare(String initialValue,
			JSONObject jobj, String jsonKey, String userKey, Collection<String> changedKeys) throws JSONException {
		// A missing key or JSON null yields null, and that null is compared against initialValue.
		String val = getJSONString(jobj, jsonKey);
		addKeyIfNotEqual(userKey, changedKeys, initialValue, val);
		return val;
	}

	/**
	 * Mutates user in place and only touches keys present in jobj. created_at, is_confirmed,
	 * source ids, updated_at, tw_uid and username_state are set without change tracking.
	 */
	protected UserParseResult parseUser(User user, JSONObject jobj) throws JSONException {
		Collection<String> changedKeys = new HashSet<String>();
		
		// Compared after parsing, so "1900-01-01" from the server counts as null.
		if(jobj.has("birthdate")) { Date birthdate = fromServerDate(getJSONString(jobj, "birthdate"));
		addKeyIfNotEqual("birthdate", changedKeys, user.getBirthdate(), birthdate);
		user.setBirthdate(birthdate); }
		
		if(jobj.has("created_at")) user.setCreateAt(fromServerDate(getJSONString(jobj, "created_at")));
		
		if(jobj.has("display_name")) user.setDisplayName(parseUserStringWithCompare(user.getDisplayName(), jobj, "display_name", "displayName", changedKeys));
		if(jobj.has("email")) user.setEmail(parseUserStringWithCompare(user.getEmail(), jobj, "email", "email", changedKeys));
		if(jobj.has("fb_uid")) user.setFbUid(parseUserStringWithCompare(user.getFbUid(), jobj, "fb_uid", "facebookId", changedKeys));
		if(jobj.has("gender")) user.setGender(parseUserStringWithCompare(user.getGender(), jobj, "gender", "gender", changedKeys));
		if(jobj.has("gplus_uid")) user.setGplusUid(parseUserStringWithCompare(user.getGplusUid(), jobj, "gplus_uid", "googlePlusId", changedKeys));
		if(jobj.has("is_confirmed")) user.setIsConfirmed(jobj.getBoolean("is_confirmed"));
		if(jobj.has("name")) user.setName(parseUserStringWithCompare(user.getName(), jobj, "name", "realName", changedKeys));
		if(jobj.has("profile_image_url")) user.setPImageUrl(parseUserStringWithCompare(user.getPImageUrl(), jobj, "profile_image_url", "pictureURL", changedKeys));
		if(jobj.has("source_game_id")) user.setSourceGameId(getJSONString(jobj, "source_game_id"));
		if(jobj.has("source_publisher_id")) user.setSourcePublisherId(getJSONString(jobj, "source_publisher_id"));
		// isGuest is flagged when a first state arrives, or when a null or "anonymous" state
		// becomes non-anonymous.
		if(jobj.has("state")) {
			String val = parseUserStringWithCompare(user.getState(), jobj, "state", "accountState", changedKeys);
			//Check isGuest
			if(user.getState() == null && val != null) {
				//new user
				changedKeys.add("isGuest");
			} else if((user.getState() == null || user.getState().equals("anonymous")) && val != null && !val.equals("anonymous")) {
				//changed
				changedKeys.add("isGuest");
			}
			// Set only after the isGuest checks, because they read the previous state.
			user.setState(val);
		}
		if(jobj.has("updated_at")) user.setUpdateAt(fromServerDate(getJSONString(jobj, "updated_at")));
		if(jobj.has("third_party_id")) user.setThirdPartyId(parseUserStringWithCompare(user.getThirdPartyId(), jobj, "third_party_id", "thirdPartyId", changedKeys));
		if(jobj.has("tw_uid")) user.setTwUid(getJSONString(jobj, "tw_uid"));
		if(jobj.has("username")) user.setUsername(parseUserStringWithCompare(user.getUsername(), jobj, "username", "username", changedKeys));
		if(jobj.has("username_state")) user.setUsernameState(getJSONString(jobj, "username_state"));
		if(jobj.has("uuid")) user.setUuid(parseUserStringWithCompare(user.getUuid(), jobj, "uuid", "raveId", changedKeys));
		
		UserParseResult result = new UserParseResult();
		result.changeSet = changedKeys;
		result.user = user;
		return result;
		
	}

	protected void addKeyIfNotEqual(String key, Collection<String> keySet,
			Object val1, Object val2) {
		// Two nulls are equal; null against non-null is a change; otherwise equals decides.
		if(val1 == null && val2 == null) return;
		if(val1 != null && val2 != null && val1.equals(val2)) return;
		keySet.add(key);
	}

    /**
     * Simple helper to check a raveId.  If the raveId is not null and not the right
     * format, will fire a callback.
     * @param context The field name used in the error message
     * @param raveId
     * @param raveCompletionListener
     * @return false if the raveId is specified but not in the right format, true otherwise
     */
	protected boolean validateRaveId(String context, String raveId,
			RaveCompletionListener raveCompletionListener) {
		// Null passes. The value is lowercased first, so uppercase input is accepted; it must be
		// exactly 32 characters. A failure completes the listener with code 700.
		if (raveId != null && !raveId.toLowerCase().matches("[a-f0-9]{32}")) {
			callSafely(
					"RaveCoreSupport",
					raveCompletionListener,
					new RaveException(700,
							new String[] { context + " must be 32 character hex" }));
			return false;
		}
		return true;
	}
	
	/**
	 * Checks to make sure a value is not null.  If it is null, will fire a callback
	 * @param context The field name used in the error message
	 * @param val
	 * @param raveCompletionListener
	 * @return false if the value is null, true otherwise
	 */
	protected boolean validateNotNull(String context, Object val,
			RaveCompletionListener raveCompletionListener) {
		// A failure completes the listener with code 700, the same code validateRaveId uses.
		if(val == null) {
			callSafely(
					"RaveCoreSupport",
					raveCompletionListener,
					new RaveException(700,
							new String[] { context + " may not be null" }));
			return false;
		}
		return true;
	}
	
}
