package com.elvitro.tabbedoutsdk.toa_clientapi;

/* Enum secrets callback */
public interface toa_enumsecretcbk
{
    /**
     * Receives one secret handle per call, of the kind getSecret takes.
     */
    boolean enumsecret(int hSecret);
}
