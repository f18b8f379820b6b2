/*
 * Holds one stored payment card with its expiry, cardholder names, nickname, source type and an
 * opaque hash. serialize writes it as newline-separated text and deserialize reads the same layout
 * back. toPaymentInfoClass and asCreditCard copy the fields into two outgoing message formats.
 * Several readers turn the literal text "null" into an empty string, because String.format writes
 * a null field as "null".
 */
package com.elvitro.tabbedoutsdk.model.payment;

import com.elvitro.tabbedoutsdk.toa_clientapi.toa_paymentinfo;
import com.elvitro.tabbedoutsdk.util.CardUtils;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceUtils;
import com.cybetec.neutron.message.objects.paymentdata.CreditCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PaymentSource {

    /**
     * A nickname that contains this marker is treated as ending in the last four PAN digits.
     */
    public static final String NICKNAME_SEPARATOR = " *";
    /**
     * Placeholder returned whenever no PAN digits can be shown.
     */
    public static final String SOURCE_WITHOUT_PAN_MASK = "****";
    private static final int DIGITS_TO_SHOW = 4;

    /**
     * Stays 0 until a database id is set or read by deserialize.
     */
    private long databaseID = 0;
    private boolean isPreferred;
    private String pan;
    private String cvc;
    private int expirationYear;
    private int expirationMonth;
    private String zipCode;
    private String nickname;
    private String firstName;
    private String lastName;

    /**
     * Never null, because setHashData maps both null and the text "null" to the empty string.
     */
    private String hashData = "";

    /**
     * The default, and also the fallback for unrecognized type names.
     */
    private PaymentSourceType paymentSourceType = PaymentSourceType.USER;

    public String getHashData() {
        return this.hashData;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getPan() {
        return this.pan;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public String getCvc() {
        return this.cvc;
    }

    public void setExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    public int getExpirationYear() {
        return this.expirationYear;
    }

    public void setExpirationMonth(int expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public int getExpirationMonth() {
        return this.expirationMonth;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setDatabaseID(long databaseId) {
        this.databaseID = databaseId;
    }

    public long getDatabaseID() {
        return this.databaseID;
    }

    public void setPreferredCard(boolean isPreferred) {
        this.isPreferred = isPreferred;
    }

    public boolean isPreferred() {
        return this.isPreferred;
    }

    public void setSourceType(PaymentSourceType paymentSourceType) {
        this.paymentSourceType = paymentSourceType;
    }

    /**
     * Matches enum names ignoring case, e.g. "user" gives USER; a null or unknown name also ends
     * at USER, because equalsIgnoreCase(null) is false.
     */
    public void setTypeFromString(String sourceName) {
        List<PaymentSourceType> paymentSourceTypes = new ArrayList<>(Arrays.asList(PaymentSourceType.values()));
        for (PaymentSourceType workType : paymentSourceTypes) {
            if (workType.name().equalsIgnoreCase(sourceName)) {
                this.paymentSourceType = workType;
                return;
            }
        }
        this.paymentSourceType = PaymentSourceType.USER;
    }

    public PaymentSourceType getSourceType() {
        return this.paymentSourceType;
    }

    /**
     * The literal "null" that serialize writes for a missing name reads back as empty here, but a
     * real null is still returned as null.
     */
    public String getFirstName() {
        if ((this.firstName != null) && (this.firstName.equalsIgnoreCase("null"))) {
            return "";
        }
        return this.firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        if ((this.lastName != null) && (this.lastName.equalsIgnoreCase("null"))) {
            return "";
        }

        return this.lastName;
    }

    public void setHashData(String hashData) {
        if ((hashData != null) && (!hashData.equalsIgnoreCase("null"))) {
            this.hashData = hashData;
        } else {
            this.hashData = "";
        }
    }

    /**
     * Joins the names with one space even when a part is empty, e.g. "Ann" and "" give "Ann ".
     */
    public String getFullUserName() {
        return getFirstName() + " " + getLastName();
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean isReusable() {
        return true;
    }

    public boolean isExpired() {
        boolean expired = false;

        // Compares against the current year and month from Calendar in the default time zone. A
        // card stays valid through its expiry month: with today in month 5 of year Y, expiry 5/Y
        // is not expired but 4/Y is.
        Calendar cal = Calendar.getInstance();
        int nYear = cal.get(Calendar.YEAR);
        int nMo = cal.get(Calendar.MONTH) + 1; // Calendar months are zero based: 0-11

        if ((this.expirationYear < nYear) || ((this.expirationYear == nYear) && (this.expirationMonth < nMo))) {
            expired = true;
        }

        return expired;
    }

    public String serialize() {
        // Ten lines in the order deserialize reads them; the CVC is left out and null strings come
        // out as "null". No field may contain a newline, or the indexes shift.
        return String.format(Locale.US, "%d\n%s\n%s\n%s\n%s\n%d\n%d\n%s\n%s\n%s", this.databaseID, this.firstName, this.lastName, this.pan, this.zipCode, this.expirationYear, this.expirationMonth, this.nickname, this.paymentSourceType.name(), this.hashData);
    }

    public final void deserialize(String data) {
        String[] dataList = data.split("\n");

        // Needs at least eight lines. Older data without the type and hash lines falls back to
        // USER and an empty hash below.
        this.databaseID = Integer.parseInt(dataList[0]);
        this.firstName = dataList[1];
        this.lastName = dataList[2];
        this.pan = dataList[3];
        this.zipCode = dataList[4];
        this.expirationYear = Integer.parseInt(dataList[5]);
        this.expirationMonth = Integer.parseInt(dataList[6]);
        this.nickname = dataList[7];

        String sourceName;
        if (dataList.length > 8) {
            sourceName = dataList[8];
        } else {
            sourceName = PaymentSourceType.USER.name();
        }
        setTypeFromString(sourceName);

        if (dataList.length > 9) {
            setHashData(dataList[9]);
        } else {
            setHashData("");
        }
    }

    // Masked version
    public String getLastFourDigits() {
        // The PAN must have more than four characters, e.g. "123456789" gives "6789"; a null or
        // exactly four-digit PAN gives the mask.
        return (this.pan != null) && (this.pan.length() > DIGITS_TO_SHOW) ? this.pan.substring(this.pan.length() - DIGITS_TO_SHOW, this.pan.length()) : SOURCE_WITHOUT_PAN_MASK;
    }

    public String getLastDigitsToShowFromNickName() {
        // When the separator is present, the last four characters of the nickname are returned,
        // e.g. "Card *1234" gives "1234"; otherwise the mask.
        return !nickname.contains(NICKNAME_SEPARATOR) ? SOURCE_WITHOUT_PAN_MASK : nickname.substring(nickname.length() - DIGITS_TO_SHOW);
    }

    public toa_paymentinfo toPaymentInfoClass() {
        toa_paymentinfo retVal = new toa_paymentinfo();
        retVal.setPAN(this.pan);
        // The month is zero-padded to two digits, e.g. 3 becomes "03", and the year is written as
        // stored.
        retVal.setExpMo(String.format(Locale.US, "%02d", this.expirationMonth));
        retVal.setExpYe(String.format(Locale.US, "%d", this.expirationYear));
        // Joins the raw fields, skipping the "null" filtering that getFirstName and getLastName
        // apply.
        retVal.setEmbossedName(String.format(Locale.US, "%s %s", this.firstName, this.lastName));
        retVal.setZip(this.zipCode);
        return retVal;
    }

    public String getLongName() {
        return CardUtils.getCardLongNameFromNickname(nickname);
    }

    public CreditCard asCreditCard() {
        CreditCard creditCard = new CreditCard();
        // The type label is the long name of the CardType that PaymentSourceUtils.getCardType
        // picks for the PAN, not the nickname; the CVC and hash are not copied.
        creditCard.source.type = PaymentSourceUtils.getCardType(getPan()).getLongName();
        creditCard.source.label = getNickname();
        creditCard.data.pan = getPan();
        creditCard.data.cardholder.name = getFullUserName();
        creditCard.data.cardholder.postalCode = getZipCode();
        creditCard.data.expiration.month = getExpirationMonth();
        creditCard.data.expiration.year = getExpirationYear();
        return creditCard;
    }
}
