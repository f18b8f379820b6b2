/*
 * Both checks send a PaymentVerificationRequest through validate and map the response to a
 * Boolean. validate turns an HTTP error response whose body parses as a
 * PaymentVerificationResponse into a normal emission, so the mapping functions can read its error
 * code. Errors without a response, or whose body does not parse, reach subscribers as errors.
 */
package com.elvitro.tabbedoutsdk.capi.client;

import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;

import retrofit.RetrofitError;
import rx.Observable;
import rx.functions.Func1;

/**
 * Asks the CAPI, through Retrofit, about payment verification. Error 2001 means the card needs no
 * verification, 2002 that it needs one. The server sends these with a 4xx status, so the body of
 * a failed call is read as the response.
 */
public class PaymentVerificationClientImpl implements PaymentVerificationClient {

    private static final int ERROR_NO_VERIFICATION_NEEDED = 2001;
    private static final int ERROR_VERIFICATION_NEEDED = 2002;

    /**
     * Public and not final, so it can be replaced after construction.
     */
    public Capi capi;

    public PaymentVerificationClientImpl(Capi capi) {
        this.capi = capi;
    }

    @Override
    public Observable<Boolean> isPaymentVerificationRequired(final PaymentSource paymentSource, final String cardName) {
        // The request carries no verification code, so the server only reports whether one will be
        // needed.
        return validate(new PaymentVerificationRequest(paymentSource, cardName, null, null))
                .map(new Func1<PaymentVerificationResponse, Boolean>() {
                    @Override
                    public Boolean call(PaymentVerificationResponse response) {
                        // True only for error 2002. No error, 2001 or any other code all give
                        // false.
                        return response.getErrorCode() == ERROR_VERIFICATION_NEEDED;
                    }
                });
    }

    @Override
    public Observable<Boolean> isPaymentSourceVerified(final PaymentSource paymentSource, final String cardName, final String verificationCode) {
        // The user's verification code is sent with the card so the server can check it.
        return validate(new PaymentVerificationRequest(paymentSource, cardName, verificationCode, null))
                .map(new Func1<PaymentVerificationResponse, Boolean>() {
                    @Override
                    public Boolean call(PaymentVerificationResponse response) {
                        // Success, or error 2001, counts as verified. Error 2002 or any other code
                        // gives false.
                        return !response.hasError() || response.getErrorCode() == ERROR_NO_VERIFICATION_NEEDED;
                    }
                });
    }

    private Observable<PaymentVerificationResponse> validate(PaymentVerificationRequest request) {
        return capi.validatePaymentToken(request)
                .onErrorResumeNext(new Func1<Throwable, Observable<PaymentVerificationResponse>>() {
                    @Override
                    public Observable<PaymentVerificationResponse> call(Throwable throwable) {
                        // Only a RetrofitError carrying an HTTP response has a body to read;
                        // network failures have none and fall through to the error below.
                        if (throwable instanceof RetrofitError && ((RetrofitError) throwable).getResponse() != null) {
                            Object body = ((RetrofitError) throwable).getBodyAs(PaymentVerificationResponse.class);
                            if (body instanceof PaymentVerificationResponse) {
                                return Observable.just((PaymentVerificationResponse) body);
                            }
                        }
                        // Rethrowing keeps failures that could not be read as a verification
                        // response visible to subscribers, rather than mapping them to a Boolean.
                        return Observable.error(throwable);
                    }
                });
    }
}
