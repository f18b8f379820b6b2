/*
 * Int status codes whose values are not contiguous, so they cannot be treated as a range.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_tabstatus
{
    public static final int TOTS_PMTBUSY = 103;
    public static final int TOTS_TABOPEN = 105;
    public static final int TOTS_TABCLOSED = 106;
    public static final int TOTS_OTR = 107;
}
