/*
 * Defines the int codes that toa_tibase subclasses return from getType, so readers of a
 * toa_tabinfo list can tell item kinds apart and cast each item to its matching class.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_tabitemtype
{
    /**
     * Equals the 0 that toa_tibase.getType returns when a subclass does not override it.
     */
    public static final int TOAT_UNKNOWN = 0;
    public static final int TOAT_LINEITEM = 1;
    public static final int TOAT_SUBTOTAL = 2;
    public static final int TOAT_TAX = 3;
    public static final int TOAT_GRATUITY = 4;
    public static final int TOAT_TOTAL = 5;
    public static final int TOAT_STATUS = 6;
    public static final int TOAT_DISCOUNT = 7;
    public static final int TOAT_TIPINFO = 8;
    public static final int TOAT_TO_FEE = 9;
    public static final int TOAT_NATIVEID = 10;
    public static final int TOAT_PARTIALPMT = 11;
    public static final int TOAT_CHECKNO = 12;
    public static final int TOAT_GENERIC = 13;
    public static final int TOAT_META = 14;
}
