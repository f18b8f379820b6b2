/*
 * Read-only view of a user: account state plus display name, email, username and several account
 * identifiers.
 */
package co.midalor.sdk.core;

public interface RaveUser {

	public enum RaveUserState {
		NONE, ANONYMOUS, PERSONALIZED, AUTHENTICATED
	}

	public RaveUserState getAccountState();

	public String getDisplayName();

	public String getEmail();

	public String getFacebookId();

	public String getGooglePlusId();

	public String getRaveId();

	public String getThirdPartyId();

	public String getUsername();

}
