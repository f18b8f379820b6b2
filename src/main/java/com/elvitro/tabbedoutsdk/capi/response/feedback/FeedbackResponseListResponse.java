package com.elvitro.tabbedoutsdk.capi.response.feedback;

import com.elvitro.tabbedoutsdk.capi.models.feedback.FeedbackResponse;
import com.elvitro.tabbedoutsdk.capi.response.PaginatedResponse;

/**
 * Represents the response with one or more feedbackResponse objects.
 */

public class FeedbackResponseListResponse extends PaginatedResponse<FeedbackResponse> {
}
