/*
 * Item carrying a check number as text, stored exactly as set, and tagged TOAT_CHECKNO by getType
 * so it can be picked out of a toa_tabinfo list.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_ticheckno extends toa_tibase
{
    private String _pszCheckNo;

    @Override
    public int getType()
    {
        return toa_tabitemtype.TOAT_CHECKNO;
    }

    public void setCheckNo( String pszCheckNo ) {
        _pszCheckNo = pszCheckNo;
    }
    public String getCheckNo()
    {
        return _pszCheckNo;
    }
}
