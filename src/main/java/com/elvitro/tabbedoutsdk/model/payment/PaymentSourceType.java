/*
 * Kinds of payment source; PaymentSource uses USER as its default and fallback.
 */
package com.elvitro.tabbedoutsdk.model.payment;

public enum PaymentSourceType {
    USER,
    GOOGLE_WALLET,
    PAYPAL
}
