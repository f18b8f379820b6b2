package com.elvitro.tabbedoutsdk.capi.models.feedback;

/**
 * One item of GET /api/v4/messages/; no field of it is read by the SDK.
 */
public class FeedbackResponse {
}
