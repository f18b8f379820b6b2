package co.midalor.sdk;

/**
 * Reported when the user cancels an operation, e.g. a sign-in dialog.
 */
public class RaveCanceledException extends RaveException {

    public RaveCanceledException() {
        super("Canceled");
    }
}
