/*
 * An empty BeaconData subtype that adds no fields or behaviour.
 */
package com.elvitro.tabbedoutsdk.capi.models.beacon;

public class UnknownBeaconData extends BeaconData {}
