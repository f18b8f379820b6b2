/*
 * Item for a total, with a description and a value as strings; getType returns TOAT_TOTAL. The
 * value is not derived from other items in a toa_tabinfo list and is whatever the caller set.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_titotal extends toa_tibase
{
    private String _pszExtra;
    private String _pszDescr;
    private String _pszValue;

    @Override
    public int getType()
    {
        return toa_tabitemtype.TOAT_TOTAL;
    }

    public void setDescr( String pszDescr ) {
        _pszDescr = pszDescr;
    }
    public String getDescr()
    {
        return _pszDescr;
    }

    public void setValue( String pszValue )
    {
        _pszValue = pszValue;
    }
    public String getValue()
    {
        return _pszValue;
    }

    public String getExtra()
    {
        return _pszExtra;
    }
}
