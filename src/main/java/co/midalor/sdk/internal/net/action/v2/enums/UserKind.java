package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Role of a cached user; ACTIVE is the signed-in user.
 */
public enum UserKind {
    ACTIVE
}
