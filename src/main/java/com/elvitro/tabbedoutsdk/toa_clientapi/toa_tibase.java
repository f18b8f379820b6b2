/*
 * Base item type whose getType yields 0, TOAT_UNKNOWN, until a subclass overrides it.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_tibase
{
    public int getType()
    {
        return 0;
    }
}
