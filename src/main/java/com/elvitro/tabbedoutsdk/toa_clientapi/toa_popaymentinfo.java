/*
 * Wraps one toa_paymentinfo as a payment object whose getType reports TOAPOT_PMTCARD, which tells
 * it apart from toa_popaypal.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_popaymentinfo extends toa_pmtobjbase
{
    private toa_paymentinfo _pmtinfo;

    public int getType()
    {
        return toa_pmtobjtype.TOAPOT_PMTCARD;
    }

    public void setPmtInfo(toa_paymentinfo pmtinfo)
    {
        _pmtinfo = pmtinfo;
    }
    public toa_paymentinfo getPmtInfo()
    {
        return _pmtinfo;
    }
}
