package com.elvitro.tabbedoutsdk.capi.client;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

/**
 * Reply of Capi.validatePaymentToken; error 2001 means the card needs no verification.
 */
public class PaymentVerificationResponse extends CapiResponse {
}
