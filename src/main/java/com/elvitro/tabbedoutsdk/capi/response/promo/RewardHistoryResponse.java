package com.elvitro.tabbedoutsdk.capi.response.promo;

import com.elvitro.tabbedoutsdk.capi.models.promo.Referral;
import com.elvitro.tabbedoutsdk.capi.response.PaginatedResponse;

/**
 * A page of the user's rewards progress history.
 */
public class RewardHistoryResponse extends PaginatedResponse<Referral> {
}
