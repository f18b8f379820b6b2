/*
 * Item for a fee, with a description and a value held as strings, reported as TOAT_TO_FEE by
 * getType. Both are stored as given, null included, and the value is never parsed here.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_titofee extends toa_tibase
{
    private String _pszExtra;
    private String _pszDescr;
    private String _pszValue;

    @Override
    public int getType()
    {
        return toa_tabitemtype.TOAT_TO_FEE;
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
