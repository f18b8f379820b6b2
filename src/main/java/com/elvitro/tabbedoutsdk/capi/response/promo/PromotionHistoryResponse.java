package com.elvitro.tabbedoutsdk.capi.response.promo;

import com.elvitro.tabbedoutsdk.capi.models.promo.Promotion;
import com.elvitro.tabbedoutsdk.capi.response.PaginatedResponse;

/**
 * A page of the user's promotions history.
 */
public class PromotionHistoryResponse extends PaginatedResponse<Promotion> {
}
