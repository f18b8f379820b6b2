package com.elvitro.tabbedoutsdk.toa_clientapi;

/* Log sink callback; receives log output with its level */
public interface toa_logsinkcbk
{
    /**
     * Receives each message together with its numeric level, using the LL_* values from toa_api.
     */
    void log(int nLevel, String msg);
}
