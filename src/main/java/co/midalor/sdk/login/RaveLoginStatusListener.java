package co.midalor.sdk.login;

import co.midalor.sdk.RaveException;

/**
 * Told when the Rave session logs in, logs out or fails.
 */
public interface RaveLoginStatusListener {

    public static enum RaveLoginStatus {
        LOGGED_IN, LOGGED_OUT, ERROR
    }

    public void onLoginStatusChanged(RaveLoginStatus status, RaveException exception);
}
