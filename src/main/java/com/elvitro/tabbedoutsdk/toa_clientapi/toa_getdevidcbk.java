package com.elvitro.tabbedoutsdk.toa_clientapi;

/* Get Device Identifier callback */
public interface toa_getdevidcbk
{
    /**
     * Writes into devid, whose length the caller fixes. The array cannot be resized here.
     */
    int getdevid(byte[] devid);
}
