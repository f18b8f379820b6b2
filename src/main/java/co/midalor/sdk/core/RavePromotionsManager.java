/*
 * Declares the promotions manager type, which has no members here.
 */
package co.midalor.sdk.core;

public interface RavePromotionsManager {

}
