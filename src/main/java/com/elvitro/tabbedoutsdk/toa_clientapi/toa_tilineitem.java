/*
 * Item for one line item, holding quantity, SKU, description and price as strings, and tagged
 * TOAT_LINEITEM by getType.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_tilineitem extends toa_tibase
{
    private String _pszExtra;
    private String _pszQty;
    private String _pszSKU;
    private String _pszDescr;
    private String _pszPrice;

    @Override
    public int getType()
    {
        return toa_tabitemtype.TOAT_LINEITEM;
    }

    public void setQty( String pszQty )
    {
        _pszQty = pszQty;
    }
    public String getQty()
    {
        return _pszQty;
    }

    public void setSKU( String pszSKU ) {
        _pszSKU = pszSKU;
    }
    public String getSKU()
    {
        return _pszSKU;
    }

    public void setDescr( String pszDescr ) {
        _pszDescr = pszDescr;
    }
    public String getDescr()
    {
        return _pszDescr;
    }

    /**
     * The price is text, so any total across line items needs parsing by the caller; nothing here
     * multiplies it by the quantity.
     */
    public void setPrice( String pszPrice )
    {
        _pszPrice = pszPrice;
    }
    public String getPrice()
    {
        return _pszPrice;
    }

    public String getExtra()
    {
        return _pszExtra;
    }
}
