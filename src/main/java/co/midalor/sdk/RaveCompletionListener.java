package co.midalor.sdk;

/**
 * Completion callback for asynchronous Rave operations; a null exception means success.
 */
public interface RaveCompletionListener {
    public void onComplete(RaveException exception);
}
