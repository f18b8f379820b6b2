package com.cybetec.neutron.message.objects.paymentdata;

import com.google.gson.annotations.SerializedName;

/**
 * A card to pay with. The source is sent in the clear; the data is only ever sent sealed in an
 * EncryptedField. A new card comes with every nested object in place, ready to be filled in.
 */
public class CreditCard {
    public PaymentSource source;
    public Data data;

    public CreditCard() {
        source = new PaymentSource();
        data = new Data();
        data.cardholder = new Holder();
        data.expiration = new Expiration();
    }

    public static class Data {
        @SerializedName("pan")
        public String pan;

        @SerializedName("cardholder")
        public Holder cardholder;

        @SerializedName("expiration")
        public Expiration expiration;
    }

    public static class Holder {
        @SerializedName("name")
        public String name;

        @SerializedName("postal_code")
        public String postalCode;
    }

    public static class Expiration {
        /**
         * 1 to 12.
         */
        @SerializedName("month")
        public int month;

        /**
         * Four digits, e.g. 2020.
         */
        @SerializedName("year")
        public int year;
    }
}
