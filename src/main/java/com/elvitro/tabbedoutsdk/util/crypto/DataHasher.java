package com.elvitro.tabbedoutsdk.util.crypto;

import android.util.Log;

import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Class for hashing data.
 */
public class DataHasher {

    private static final String KEY_ALGORITHM_PBKDF2 = "PBKDF2WithHmacSHA1";
    private static final int CC_ITERATION_COUNT = 25000;

    /**
     * Hashes the data given using the PBKDF2WithHMACSHA1 algorithm.
     * @param data The data to hash
     * @param salt The salt to use in the algorithm
     * @param iterationCount The number of iterations of the algorithm
     * @param keyLength The desired key length of the hashed data
     * @return The hashed data in a byte array
     */
    public static byte[] hashData(String data, byte[] salt, int iterationCount, int keyLength) {
        try {
            // hash
            PBEKeySpec algorithmParams = new PBEKeySpec(data.toCharArray(), salt, iterationCount,
                    keyLength);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM_PBKDF2);
            SecretKey key = secretKeyFactory.generateSecret(algorithmParams);
            return key.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            SdkLog.e(Log.getStackTraceString(e));
        } catch (InvalidKeySpecException e) {
           SdkLog.e(Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Generates a salt to be used in the PBKDF2WithHMACSHA1 algorithm.
     * @param ccv The credit card cvv
     * @param expirationYear The credit card expiration year. for example, 2020
     * @param expirationMonth The credit card expiration month in decimal form. For January, it
     *                        would be 1. For December, 12
     * @param billingZip The credit card billing zip
     * @return The salt to use with the PBKDF2WithHMACSHA1 algorithm as a byte array
     */
    public static byte[] generateSalt(String ccv, int expirationYear, int expirationMonth, String
            billingZip) {

        byte[] saltInByteArray = null;       // result

        // sanity checks
        if (ccv == null) {
            throw new NullPointerException("ccv must not be null");
        } else if (billingZip == null) {
            throw new NullPointerException("billingZip must not be null");
        } else if (expirationMonth < 1 || expirationMonth > 12) {
            throw new IllegalArgumentException("expirationMonth must be [1,12]");
        } else if (expirationYear < 2000 || expirationYear > 2100) {
            throw new IllegalArgumentException("expirationYear must be [2000,2100]");
        }

        // generate salt
        String strExpirationYear = Integer.toString(expirationYear);
        String strExpirationMonth = String.format("%02d", expirationMonth);
        String strBillingZip = billingZip.toUpperCase(Locale.ROOT);
        int totalChars = ccv.length() + billingZip.length() + 6;
        int maxTriplet = Math.max(4, Math.max(ccv.length(), billingZip.length()));
        StringBuilder sbSalt = new StringBuilder(totalChars);
        for (int j = 0; j < maxTriplet; ++j) {

            if (j < ccv.length()) {
                sbSalt.append(ccv.charAt(j));
            }

            if (j < billingZip.length()) {
                sbSalt.append(strBillingZip.charAt(j));
            }

            if (j < 2) {
                sbSalt.append(strExpirationMonth.charAt(j));
            }

            if (j < 4) {
                sbSalt.append(strExpirationYear.charAt(j));
            }
        }

        try {
            saltInByteArray = sbSalt.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // this shouldn't happen
        }

        return saltInByteArray;
    }

    /**
     * Use the PBKDF2WithHMACSHA1 algorithm to hash a credit card.
     * @param PAN PAN of the credit card to be hashed
     * @param ccv credit card verification value to be used
     * @param expirationYear 4 digit year that the card expires in (i.e. 2019)
     * @param expirationMonth month that the card expires in (January = 1, ..., December = 12)
     * @param billingZip billing zip of the credit card to be hashed
     * @return hash value of the credit card
     */
    public static byte[] hashCC(String PAN, String ccv, int expirationYear, int
            expirationMonth, String billingZip) {

        // sanity checks
        if (PAN == null) {
            throw new NullPointerException("PAN must not be null");
        }

        byte[] bytesSalt = generateSalt(ccv, expirationYear, expirationMonth, billingZip);
        if (bytesSalt == null) {
            return null;
        }

        PAN = PAN.replaceAll("\\s+", "");   // remove spaces
        return hashData(PAN, bytesSalt, CC_ITERATION_COUNT, 160);
    }

}
