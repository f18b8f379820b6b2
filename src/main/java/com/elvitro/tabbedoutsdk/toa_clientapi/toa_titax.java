/*
 * Item for a tax entry, with a description and a value held as strings; getType returns TOAT_TAX.
 * No rate or amount is computed here, and the value is stored without parsing.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_titax extends toa_tibase
{
    private String _pszExtra;
    private String _pszDescr;
    private String _pszValue;

    @Override
    public int getType()
    {
        return toa_tabitemtype.TOAT_TAX;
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
