/*
 * Compared by value: two amounts are equal when both fields match, a null field matching only
 * null, and hashCode combines the same two fields.
 */
package com.cybetec.neutron.message.objects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * A sum of money in a currency, e.g. {"amount": 12.50, "currency": "USD"}.
 */
public class Amount {
    @SerializedName("amount")
    public BigDecimal amount;

    @SerializedName("currency")
    public String currency;

    public Amount(BigDecimal amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Amount that = (Amount) o;
        // BigDecimal.equals counts scale, so 12.5 and 12.50 are not equal here.
        return (amount != null ? amount.equals(that.amount) : that.amount == null)
                && (currency != null ? currency.equals(that.currency) : that.currency == null);
    }

    @Override
    public int hashCode() {
        int result = amount != null ? amount.hashCode() : 0;
        // Example: a null amount with a null currency gives 31 * 0 + 0 = 0.
        return 31 * result + (currency != null ? currency.hashCode() : 0);
    }
}
