/*
 * Retrofit interface for two POST endpoints; the adapter built in CapiModule supplies the base
 * endpoint and headers, and each call returns an rx Observable that performs the request when
 * subscribed.
 */
package com.elvitro.tabbedoutsdk.capi.client;

import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsRequest;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

public interface Capi {
    String LOG_DEVICE_METRICS_PATH = "/api/v4/metrics/device-logs/";

    String VALIDATE_PAYMENTS_PATH = "/api/v4/payments/verifications/";

    /**
     * The raw Retrofit response is returned, so callers read the status themselves rather than a
     * parsed body.
     */
    @POST(LOG_DEVICE_METRICS_PATH)
    Observable<retrofit.client.Response> logDeviceMetrics(@Body MetricsRequest metricsRequest);

    /**
     * The request object is sent as the body and the reply is parsed into
     * PaymentVerificationResponse.
     */
    @POST(VALIDATE_PAYMENTS_PATH)
    Observable<PaymentVerificationResponse> validatePaymentToken(@Body PaymentVerificationRequest request);
}
