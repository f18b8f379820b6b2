/*
 * Declares the gifts manager type, which has no members here.
 */
package co.midalor.sdk.core;

public interface RaveGiftsManager {

}
