/*
 * Item for a subtotal, with a description and a value, both strings set and returned unchanged;
 * getType returns TOAT_SUBTOTAL. Nothing here sums line items into it, so the value is whatever
 * the caller sets.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_tisubtotal extends toa_tibase
{
    private String _pszExtra;
    private String _pszDescr;
    private String _pszValue;

    @Override
    public int getType()
    {
        return toa_tabitemtype.TOAT_SUBTOTAL;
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
