/*
 * Item for a gratuity, with a description and a value kept as strings. No amount arithmetic or
 * validation happens here, so callers must parse the value themselves. getType returns
 * TOAT_GRATUITY.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_tigratuity extends toa_tibase
{
    private String _pszExtra;
    private String _pszDescr;
    private String _pszValue;

    @Override
    public int getType()
    {
        return toa_tabitemtype.TOAT_GRATUITY;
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
