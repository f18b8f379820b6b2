package com.elvitro.tabbedoutsdk.capi.response.issuer;

import com.elvitro.tabbedoutsdk.capi.response.PaginatedResponse;

/**
 * The card issuers page of GET /api/v4/payments/issuers/.
 */
public class IssuersResponse extends PaginatedResponse<SingleIssuerResult> {
}
