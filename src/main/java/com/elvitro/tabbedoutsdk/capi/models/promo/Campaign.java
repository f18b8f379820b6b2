package com.elvitro.tabbedoutsdk.capi.models.promo;

import java.io.Serializable;

/**
 * The campaign of a promotion; no field of it is read.
 */
public class Campaign implements Serializable {
}
