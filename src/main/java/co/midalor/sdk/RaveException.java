package co.midalor.sdk;

/**
 * Error reported by Rave. The error code is 0 for local failures and the server code otherwise.
 */
public class RaveException extends Exception {

    private int mErrorCode;

    public RaveException(String message) {
        super(message);
    }

    public RaveException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    /**
     * The args are joined into the message, e.g. a validation error's field description.
     */
    public RaveException(int errorCode, String[] args) {
        super(args == null || args.length == 0 ? "Error " + errorCode : android.text.TextUtils.join(", ", args));
        mErrorCode = errorCode;
    }

    public static RaveException exception(String message) {
        return new RaveException(message);
    }

    public static RaveException exception(int errorCode, String message) {
        return new RaveException(errorCode, new String[] { message });
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
