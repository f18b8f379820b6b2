package co.midalor.sdk.ui;

/**
 * Objects, that want to use custom progress dialog
 * should implement this interface
 */
public interface RaveProgressDisplay {

    /**
     * This interface is used for cancelling of a action, that displayed
     * via the progress dialog
     */
    public static interface CancelHandler {

    }

    /**
     * Show progress dialog with notification
     *
     * @param notification   string representation of notification
     * @param cancelHandler custom cancel handler
     */
    public void show(final CharSequence notification, final CancelHandler cancelHandler);

    /**
     * Dismiss currently showed progress dialog
     */
    public void dismiss();
}
