package co.midalor.sdk.internal.net;

/**
 * The servers the SDK talks to.
 */
public enum ServerType {
    RAVE
}
