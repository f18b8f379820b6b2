/*
 * Base for context entries; getType reports TOAOCOT_UNKNOWN unless a subclass overrides it.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_otrctxbase
{
    public int getType()
    {
        return toa_otrctxtype.TOAOCOT_UNKNOWN;
    }
}
