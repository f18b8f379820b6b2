package com.elvitro.tabbedoutsdk.capi.models;

import com.elvitro.tabbedoutsdk.capi.response.PaginatedResponse;

/**
 * The parsed page read by capi.client.PaginatedResponse; the paging fields (count, next, results)
 * are those of capi.response.PaginatedResponse.
 */
public class PaginatedResult<R> extends PaginatedResponse<R> {
}
