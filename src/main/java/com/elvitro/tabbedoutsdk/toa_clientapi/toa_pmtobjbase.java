/*
 * Base for payment objects; getType reports TOAPOT_UNKNOWN unless a subclass overrides it.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_pmtobjbase
{
    public int getType()
    {
        return toa_pmtobjtype.TOAPOT_UNKNOWN;
    }
}
