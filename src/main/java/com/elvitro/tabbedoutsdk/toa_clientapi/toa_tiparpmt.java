/*
 * Item for a partial payment, with a description and a value stored as strings and reported as
 * TOAT_PARTIALPMT by getType. The value is not parsed, so callers must convert it before any
 * arithmetic.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_tiparpmt extends toa_tibase
{
    private String _pszExtra;
    private String _pszDescr;
    private String _pszValue;

    @Override
    public int getType()
    {
        return toa_tabitemtype.TOAT_PARTIALPMT;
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
