/*
 * Int codes naming context kinds; toa_otrctxbase.getType returns TOAOCOT_UNKNOWN.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_otrctxtype
{
    public static final int TOAOCOT_UNKNOWN		= 0;
    public static final int TOAOCOT_TIPPOLICY		= 1;
    public static final int TOAOCOT_TABLEINFO		= 2;
}
