/*
 * A user type for merges that adds nothing to RaveUser.
 */
package co.midalor.sdk.core;

public interface RaveMergeUser extends RaveUser {

}
