/*
 * Payment object whose getType reports TOAPOT_TO_PAYPAL_ORDER; it holds one string set through
 * setTOXid and returned unchanged.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_popaypal extends toa_pmtobjbase
{
    private String _pszTOXid;

    public int getType()
    {
        return toa_pmtobjtype.TOAPOT_TO_PAYPAL_ORDER;
    }

    public void setTOXid(String tx)
    {
        _pszTOXid = tx;
    }
    public String getTOXid()
    {
        return _pszTOXid;
    }
}
