/*
 * Presents a JSON object of user fields as a RaveUser by reading keys on demand. Display name,
 * username, email and Rave id come from the JSON; account state and the Facebook, Google+ and
 * third-party ids are always null.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveUser;

import org.json.JSONObject;

/**
 * A RaveUser that wraps a JSONObject that represents a set of user fields.
 *
 */
public class RaveJSONBackedUser implements RaveUser {

	protected JSONObject userData;

	/**
	 * Keeps the given object itself, so later changes to it show through the getters.
	 */
	RaveJSONBackedUser(JSONObject jobj) {
		userData = jobj;
	}

	@Override
	public RaveUserState getAccountState() {
		return null;
	}

	@Override
	public String getDisplayName() {
		// optString yields an empty string, not null, when the key is absent, unlike getJSONString
		// in RaveCoreSupport.
		return userData.optString("display_name");
	}

	@Override
	public String getUsername() {
		return userData.optString("username");
	}
	
	@Override
	public String getEmail() {
		return userData.optString("email");
	}

	@Override
	public String getRaveId() {
		return userData.optString("uuid");
	}

	@Override
	public String getFacebookId() {
		return null;
	}

	@Override
	public String getGooglePlusId() {
		return null;
	}

	@Override
	public String getThirdPartyId() {
		return null;
	}

}
