/*
 * Int codes for payment object kinds, returned by toa_pmtobjbase.getType and its overrides.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_pmtobjtype
{
    public static final int TOAPOT_UNKNOWN		= 0;
    public static final int TOAPOT_PMTCARD		= 1;
    public static final int TOAPOT_TO_PAYPAL_ORDER	= 2;
}
