package com.elvitro.tabbedoutsdk.capi.models.promo;

import java.io.Serializable;

/**
 * The next rank of a promotion's rank; no field of it is read.
 */
public class Next implements Serializable {
}
