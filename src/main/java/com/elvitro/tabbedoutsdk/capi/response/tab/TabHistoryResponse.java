package com.elvitro.tabbedoutsdk.capi.response.tab;

import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.response.PaginatedResponse;

/**
 * A page of tabs from GET /api/v4/tabs/.
 */
public class TabHistoryResponse extends PaginatedResponse<Tab> {
}
