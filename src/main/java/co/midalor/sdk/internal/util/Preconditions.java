/*
 * Passes a reference through unchanged; a null one throws NullPointerException without message.
 */
package co.midalor.sdk.internal.util;

public class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
