package com.elvitro.tabbedoutsdk.model;

/**
 * Enumeration for the states/modes of the passcode settings.
 * 
 */
public enum PasscodeMode {

    /**
     * Passcode is neither off nor on, the user hasn't set it
     */
    NONE,

    /**
     * Old mode
     */
    OLD,

    /**
     * User has explicitly turned it off
     */
    OFF,

    /**
     * User has explicitly turned it on.
     */
    ON
}
