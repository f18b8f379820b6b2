/*
 * Pins down the card helpers. It covers the expiry pattern and how month, year and a four-digit
 * year are read from "MM/YY" text. It covers PAN checks by Luhn checksum plus the length allowed
 * for the detected type, and type detection from leading digits. It also covers the "short name
 * *last four" nickname with its reverse lookup, and the PBKDF2 payment hash written back onto a
 * PaymentSource built by the card helper at the bottom.
 */
package com.elvitro.tabbedoutsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elvitro.tabbedoutsdk.model.payment.CardType;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.util.payment.CardDataInfo;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardUtilsTest {

    @Test
    public void expiryIsMonthSlashYearAndTheYearTakesTheCurrentCentury() {
        // A one- or two-digit month and a two- or four-digit year pass; month 13 or 00, year 00, a
        // missing slash, a one-digit year and empty text all fail.
        for (String ok : new String[]{"07/25", "7/25", "12/2030", "01/99"}) {
            assertTrue(ok, ok.matches(CardUtils.EXPIRE_REGEX));
        }
        for (String bad : new String[]{"13/25", "00/25", "07/00", "0725", "07/2", ""}) {
            assertFalse(bad, bad.matches(CardUtils.EXPIRE_REGEX));
        }
        assertEquals(7, CardUtils.getCardExpirationMonth("07/25"));
        assertEquals(25, CardUtils.getCardExpirationYear("07/25"));
        // A two-digit year is placed in the current century, so 25 becomes 2025 in any year from
        // 2000 to 2099; the expected value is computed the same way so the test holds whenever it
        // runs.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) / 100 * 100 + 25, CardUtils.getCardExpirationFullYear("07/25"));
        assertEquals(2030, CardUtils.getCardExpirationFullYear("12/2030"));
        // Text that does not match the pattern yields 0 rather than throwing.
        assertEquals(0, CardUtils.getCardExpirationMonth("0725"));
        assertEquals(0, CardUtils.getCardExpirationYear(""));
    }

    @Test
    public void numbersPassLuhnAndTheLengthOfTheirType() {
        assertTrue(PaymentSourceUtils.isValidPan("4111111111111111"));
        assertTrue(PaymentSourceUtils.isValidPan("5555555555554444"));
        assertTrue(PaymentSourceUtils.isValidPan("378282246310005"));
        assertFalse(PaymentSourceUtils.isValidPan("4111111111111112"));   // Luhn
        assertFalse(PaymentSourceUtils.isValidPan("4111111111119"));      // Luhn-valid, but 13 digits for a Visa
        assertFalse(PaymentSourceUtils.isValidPan(""));
        // Spaces are not skipped by this check, so a number grouped as printed fails.
        assertFalse(PaymentSourceUtils.isValidPan("5555 5555 5555 4444"));  // spaced as printed on the card
        // The type is decided from a prefix alone, so the single digit "4" already reads as Visa
        // and "99" matches no type.
        assertEquals(CardType.VISA, PaymentSourceUtils.getCardType("4"));
        assertEquals(CardType.MASTERCARD, PaymentSourceUtils.getCardType("555555"));
        assertEquals(CardType.AMERICAN_EXPRESS, PaymentSourceUtils.getCardType("37"));
        assertEquals(CardType.DISCOVER, PaymentSourceUtils.getCardType("6011"));
        assertEquals(CardType.DINERS_CLUB, PaymentSourceUtils.getCardType("3056"));
        assertEquals(CardType.UNKNOWN, PaymentSourceUtils.getCardType("99"));
    }

    @Test
    public void theNicknameIsTheShortNameAndLastFourAndGivesBackTheLongName() {
        PaymentSource card = new PaymentSource();
        card.setPan("5555555555554444");
        CardDataInfo info = new CardDataInfo();
        info.setCardType(CardType.MASTERCARD);
        // The nickname takes the detected type from the card data and the last four digits from
        // the PAN passed in.
        String nickname = CardUtils.getCardNickname(info, card, card.getPan());
        assertEquals(CardType.MASTERCARD.getShortName() + " *4444", nickname);
        assertEquals(CardType.MASTERCARD.getLongName(), CardUtils.getCardLongNameFromNickname(nickname));
        assertEquals(CardType.UNKNOWN.getLongName(), CardUtils.getCardLongNameFromShortName("XX"));
        // Without card data the nickname is empty text, not null.
        assertEquals("", CardUtils.getCardNickname(null, card, card.getPan()));
    }

    /** PBKDF2-HMAC-SHA1 of the number, 25000 rounds, salted by CVV, ZIP, month and year interleaved. */
    @Test
    public void theCardHashIsThePbkdf2OfTheNumberSaltedByTheOtherFields() throws Exception {
        // The PAN is given with spaces while the expected key is derived from it without them, so
        // the hash step removes them first.
        PaymentSource card = card("4111 1111 1111 1111", "123", "78701");
        PaymentSourceUtils.calculatePaymentHash(card);
        // The salt 17122820373001 is what taking one character in turn from CVV 123, ZIP 78701,
        // month 12 and year 2030 yields as the shorter fields run out (1712, 2820, 373, 00, 1). A
        // 160-bit key is one SHA-1 output, 20 bytes.
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
                "4111111111111111".toCharArray(), "17122820373001".getBytes(StandardCharsets.UTF_8), 25000, 160)).getEncoded();
        // The hash is stored on the card as standard Base64 of the derived key.
        assertEquals(Base64.getEncoder().encodeToString(expected), card.getHashData());

        PaymentSource noCvv = card("4111111111111111", "", "78701");
        PaymentSource na = card("4111111111111111", "N/A", "78701");
        PaymentSource otherZip = card("4111111111111111", "123", "78702");
        PaymentSourceUtils.calculatePaymentHash(noCvv);
        PaymentSourceUtils.calculatePaymentHash(na);
        PaymentSourceUtils.calculatePaymentHash(otherZip);
        // A CVV of "N/A" hashes the same as an empty CVV.
        assertEquals(na.getHashData(), noCvv.getHashData());
        // The ZIP is part of the salt, so changing one digit of it changes the hash.
        assertNotEquals(card.getHashData(), otherZip.getHashData());
    }

    /**
     * Every card gets the fixed expiry 12/2030, so only PAN, CVV and ZIP differ between the hashes
     * compared above.
     */
    private static PaymentSource card(String pan, String cvv, String zip) {
        PaymentSource card = new PaymentSource();
        card.setPan(pan);
        card.setCvc(cvv);
        card.setZipCode(zip);
        card.setExpirationMonth(12);
        card.setExpirationYear(2030);
        return card;
    }
}
