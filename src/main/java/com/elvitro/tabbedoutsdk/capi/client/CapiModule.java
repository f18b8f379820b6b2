/*
 * Provider methods that assemble the Retrofit client for the payments and metrics endpoints.
 * provideRestAdapter resolves the base endpoint, runs both HTTP work and callbacks on the executor
 * it is given, and attaches the SDK's default headers to each request. provideCapi then turns that
 * adapter into a Capi implementation, and the remaining providers expose the given implementations
 * under their interfaces.
 */
package com.elvitro.tabbedoutsdk.capi.client;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsClient;
import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsClientImpl;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.util.HttpUtils;
import com.elvitro.tabbedoutsdk.util.Metrics;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicHeader;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class CapiModule {

    private final String RETROFIT_ADAPTER_TAG = "Retrofit_Rest_Adapter";

    /**
     * Set as a side effect of provideRestAdapter; it stays null until that method runs.
     */
    String capiEndpoint;

    public CapiModule() {

    }

    public RestAdapter provideRestAdapter(final Executor executor) {

        capiEndpoint = getEndpointUrl();

        return new RestAdapter.Builder()
                .setExecutors(executor, executor)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        // Headers are rebuilt from HttpUtils on every request rather than captured
                        // once; SdkConfigController must hold the application context before any
                        // request.
                        List<BasicHeader> headers = HttpUtils.getHttpHeaders(SdkConfigController.getInstance().getAppContext());

                        for (BasicHeader header : headers) {
                            requestFacade.addHeader(header.getName(), header.getValue());
                        }
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(capiEndpoint)
                .build();
    }

    public Capi provideCapi (RestAdapter restAdapter) {
        return restAdapter.create(Capi.class);
    }

    public Executor provideExecutor() {
        // One worker thread, so requests on an adapter built with this executor run one at a time
        // in submission order.
        return Executors.newSingleThreadExecutor();
    }

    public PaymentVerificationClient providePaymentVerificationClient(final PaymentVerificationClientImpl impl) {
        return impl;
    }

    public MetricsClient provideMetricsClient(final MetricsClientImpl impl) {
        return impl;
    }

    public Metrics provideMetricsDeviceUtils(final MetricsClientImpl impl) {
        // A new Metrics wrapper is created on each call around the given implementation.
        return new Metrics(impl);
    }

    /**
     * On IOException the error is logged at debug level and rethrown as an IllegalStateException,
     * so the failure propagates to the caller.
     */
    private String getEndpointUrl() {
        String endpoint = "";
        try {
            // The base endpoint comes from HttpUtils given an empty path.
            endpoint = HttpUtils.generateCybeTecURI("");
        } catch (IOException ex) {
            Log.d(RETROFIT_ADAPTER_TAG, "IOException when generating endpoint URI", ex);
            throw new IllegalStateException("Unable to generate endpoint URI", ex);
        }

        return endpoint;
    }
}
