/*
 * Declares contact operations: a listener receiving a contact list or an error, and adding phone
 * book contacts by email.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

public interface RaveContactsManager {

	public interface RaveContactsListener {

		public void onComplete(List<Object> contacts, RaveException error);

	}

	public void addPhoneBookContactsByEmail(List<String> emails, RaveCompletionListener listener);

}
