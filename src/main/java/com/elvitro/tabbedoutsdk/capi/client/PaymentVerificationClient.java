/*
 * Asynchronous checks for whether a payment source needs verification and whether a given code
 * verifies it, each reporting a Boolean through an rx Observable.
 */
package com.elvitro.tabbedoutsdk.capi.client;

import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;

import rx.Observable;

public interface PaymentVerificationClient {
    Observable<Boolean> isPaymentVerificationRequired(
            final PaymentSource paymentSource,
            final String cardName
    );

    /**
     * Takes the same source and card name as isPaymentVerificationRequired, plus the code to
     * check.
     */
    Observable<Boolean> isPaymentSourceVerified(
            final PaymentSource paymentSource,
            final String cardName,
            final String verificationCode
    );
}
