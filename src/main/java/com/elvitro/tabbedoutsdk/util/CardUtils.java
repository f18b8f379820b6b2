/*
 * Collects card-entry helpers: regular expressions and input filters for card number, expiry and
 * postal code fields, and parsing of month/year expiry strings. It also formats nicknames as short
 * name, space, asterisk and last four digits, and looks up a card type's long name from its short
 * name. getCardLongNameFromNickname reverses the format produced by getCardNickname. Whether a
 * card is verified depends on the sandbox state and a static flag in VerifyCardTask.
 */
package com.elvitro.tabbedoutsdk.util;

import android.text.InputFilter;
import android.text.TextUtils;

import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.model.payment.CardType;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSourceType;
import com.elvitro.tabbedoutsdk.task.payment.VerifyCardTask;
import com.elvitro.tabbedoutsdk.util.payment.CardDataInfo;

import java.util.Calendar;

public class CardUtils {
    public static final String CARD_NAME_MASTERCARD = "MASTERCARD";
    public static final String CARD_NAME_MASTERCARD_ABBREV = "MC";
    /**
     * A first group of four digits starts with 3 to 6, followed by a group of four or six, a group
     * of four or five, and optionally a group of four or two, each separated by one space. For
     * example, 4-4-4-4 and 4-6-5 groupings both match.
     */
    public static final String CARD_REGEX = "^([3-6]\\d{3} (\\d{4}|\\d{6}) (\\d{4}|\\d{5})(( \\d{4})|( \\d{2})|\\d{0}))$";
    /**
     * The month is 01 to 12 or a single digit; the year is four digits starting 19 or 20, or two
     * digits other than 00. For example, 7/25 and 07/2025 both match.
     */
    public static final String EXPIRE_REGEX = "^(1[0-2]|0[1-9]|\\d)\\/(20\\d{2}|19\\d{2}|0(?!0)\\d|[1-9]\\d)$";
    /**
     * Matches a five-digit ZIP with an optional four-digit extension, a letter-digit-letter
     * digit-letter-digit code with an optional middle space, or two letters, a space and two
     * letters or digits.
     */
    public static final String ZIP_REGEX = "^(\\d{5}(-\\d{4})?)|([ABCEGHJKLMNPRSTVXY]\\d[A-Z]( )?\\d[A-Z]\\d)$|(^[a-zA-Z]{2}\\s([a-zA-Z]{2}|[0-9]{2})$)";
    public static final String BERMUDA_ZIP_REGEX = "^([A-Z]{2}[\\s]|[A-Z]{2})[\\w]{2}$";
    /**
     * The filters repeat the string constants' patterns inline, and ZIP_FILTER also includes
     * BERMUDA_ZIP_REGEX, so a change to a pattern has to be made in both places.
     */
    public static final InputFilter[] CARD_FILTER = new InputFilter[]{new PartialRegexInputFilter("^([3-6]\\d{3} (\\d{4}|\\d{6}) (\\d{4}|\\d{5})(( \\d{4})|( \\d{2})|\\d{0}))$")};
    public static final InputFilter[] ZIP_FILTER = new InputFilter[]{new PartialRegexInputFilter("^(\\d{5}(-\\d{4})?)|([ABCEGHJKLMNPRSTVXY]\\d[A-Z]( )?\\d[A-Z]\\d)$|(^[a-zA-Z]{2}\\s([a-zA-Z]{2}|[0-9]{2})$)|^([A-Z]{2}[\\s]|[A-Z]{2})[\\w]{2}$")};
    public static final InputFilter[] EXPIRE_FILTER = new InputFilter[]{new PartialRegexInputFilter("^(1[0-2]|0[1-9]|\\d)\\/(20\\d{2}|19\\d{2}|0(?!0)\\d|[1-9]\\d)$")};

    /**
     * A two-digit year gets the current century. Example: "07/25" read in 2024 gives 25 + 20 × 100 = 2025.
     * A four-digit year is returned as is.
     */
    public static int getCardExpirationFullYear(String expirationDate) {
        // An unparseable date yields year 0, which becomes the first year of the current century,
        // e.g. 2000.
        Calendar cal = Calendar.getInstance();
        int currentYear = (cal.get(Calendar.YEAR));
        int currentCentury = (currentYear / 100);

        int year = CardUtils.getCardExpirationYear(expirationDate);
        if (year >= 100) {
            return year;
        }
        return year + currentCentury * 100;
    }

    /**
     * Returns the part before the slash, so "07/25" gives 7. Empty input, or a string that does
     * not split into exactly two parts, gives 0; a non-numeric part throws NumberFormatException.
     */
    public static int getCardExpirationMonth(String expirationDate) {

        if (!TextUtils.isEmpty(expirationDate)) {

            String[] split = expirationDate.split("/");
            if (split.length == 2) {
                return Integer.parseInt(split[0]);
            }

        }
        return 0;
    }

    /**
     * Returns the part after the slash as written, so "07/25" gives 25 and "07/2025" gives 2025,
     * with the same fallbacks as the month.
     */
    public static int getCardExpirationYear(String expirationDate) {
        if (!TextUtils.isEmpty(expirationDate)) {

            String[] split = expirationDate.split("/");
            if (split.length == 2) {
                return Integer.parseInt(split[1]);
            }
        }
        return 0;
    }

    /**
     * Joins the card type's short name, " *" and the last four characters of pan, so a pan ending
     * in 1234 gives "<short name> *1234". A null argument or empty pan gives "", and paymentSource
     * is only checked for null.
     */
    public static String getCardNickname(CardDataInfo cardDataInfo, PaymentSource paymentSource, String pan) {
        if (cardDataInfo == null || paymentSource == null || TextUtils.isEmpty(pan)) {
            return "";
        } else {
            int length = pan.length();
            return cardDataInfo.getCardType().getShortName() + " *" + pan.substring(length - 4);
        }
    }

    /**
     * True only when the sandbox is inactive and the static skip flag in VerifyCardTask is false.
     */
    public static boolean shouldVerifyCard(PaymentSource paymentSource) {
        return !SandboxController.getInstance().isActive() && !VerifyCardTask.skipHeartlandVerification;
    }

    /**
     * The comparison is exact and case-sensitive; an unmatched name gives the long name of
     * UNKNOWN.
     */
    public static String getCardLongNameFromShortName(String shortName) {

        for (CardType type : CardType.values()) {
            if (shortName.equals(type.getShortName())) {
                return type.getLongName();
            }
        }

        return CardType.UNKNOWN.getLongName();
    }

    public static boolean paymentSourceIsCard(PaymentSource paymentSource) {
        return paymentSource.getSourceType() == PaymentSourceType.USER;
    }

    /**
     * Takes the text before the first " *", matching the getCardNickname format; a nickname
     * without " *" makes indexOf return -1 and substring throw StringIndexOutOfBoundsException.
     */
    public static String getCardLongNameFromNickname(String cardNickName) {
        String shortName = cardNickName.substring(0, cardNickName.indexOf(" *"));
        return CardUtils.getCardLongNameFromShortName(shortName);
    }
}
