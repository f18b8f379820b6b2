package co.midalor.sdk;

/**
 * Reported when the server cannot be reached (error code 3).
 */
public class RaveNoNetworkException extends RaveException {

    public RaveNoNetworkException(String message) {
        super(3, new String[] { message });
    }
}
