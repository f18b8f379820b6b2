/*
 * Describes a failed request as an error code with a message, held in a nested Error object;
 * toString joins the two into one line for logging.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

/**
 * A failed request: the server's {"error": {"code", "message"}} or a local failure.
 */
public class ErrorEntity {

    public static class Error {
        private final int code;
        private final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Error error;

    /**
     * The Error is built here, so getError never returns null.
     */
    public ErrorEntity(int code, String message) {
        error = new Error(code, message);
    }

    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        // Example: code 404 with message Not found prints as "error 404: Not found".
        return "error " + error.code + ": " + error.message;
    }
}
