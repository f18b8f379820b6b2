package com.elvitro.tabbedoutsdk.capi.models.promo;

import java.io.Serializable;

/**
 * The award_total of a promotion; no field of it is read.
 */
public class AwardTotal implements Serializable {
}
