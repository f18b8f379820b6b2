/*
 * Stores strings and byte arrays in a named SharedPreferences file, encrypting each value with
 * AES-GCM under a key from StorageKeyProvider. Writes go from put to putBytes to encrypt, which
 * puts a random IV in front of the ciphertext before Base64 encoding. Reads go from get to
 * getBytes to decrypt, which splits the IV back off. Writing null removes the entry, and a missing
 * entry or a failed decryption reads back as null.
 */
package com.cybetec.neutron;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cybetec.neutron.keys.StorageKeyProvider;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * Secure data storage. Uses Base64 for encoding & decoding. Encrypts with AES/GCM
 *
 */
public class SecureStorage {

    private final String CIPHER_TYPE = "AES/GCM/NoPadding";
    /**
     * Length in bytes of the random IV at the start of every stored value; decrypt uses the same
     * size to split it off.
     */
    private final int IV_SIZE = 16;
    Context _context;
    String mSettingsType;
    SharedPreferences mSettings;
    StorageKeyProvider mStorageKeyProvider;

    public SecureStorage(Context context, String type) {
        _context = context;
        mSettingsType = type;
        // Mode 0 is Context.MODE_PRIVATE, and the type string is the preferences file name, so two
        // instances with the same type share entries.
        mSettings = _context.getSharedPreferences(type, 0);
        mStorageKeyProvider = new StorageKeyProvider(context);
    }

    public byte[] getBytes(String lookupKey) {
        byte[] decryptedValue = null;

        try {
            String secureValueEncoded = mSettings.getString(lookupKey, null);
            if (secureValueEncoded != null) {
                // The stored form is Base64 of the IV followed by the ciphertext. A
                // GeneralSecurityException from decrypt, such as a tag mismatch after the key
                // changes, makes this method return null instead of throwing.
                byte[] secureValue = Base64.decode(secureValueEncoded, Base64.NO_WRAP);
                decryptedValue = decrypt(secureValue);
            }
        } catch (GeneralSecurityException ignored) {
        }

        return decryptedValue;
    }

    public String get(String lookupKey) {
        String decryptedValue = null;

        try {
            byte[] decryptedValueRaw = getBytes(lookupKey);
            if (decryptedValueRaw != null) {
                decryptedValue = new String(decryptedValueRaw, "UTF-8");
            }
        } catch (UnsupportedEncodingException ignored) {
        }

        return decryptedValue;
    }

    public boolean put(String lookupKey, String plainValue) {
        boolean successfullyEncrypted = false;

        // A null value removes the entry and counts as success; the result is false only when
        // encoding or encryption fails.
        if (plainValue == null) {
            remove(lookupKey);
            successfullyEncrypted = true;
        } else {
            try {
                byte[] valueRaw = plainValue.getBytes("UTF-8");
                successfullyEncrypted = putBytes(lookupKey, valueRaw);
            } catch (UnsupportedEncodingException ignored) {
            }
        }

        return successfullyEncrypted;
    }

    public boolean putBytes(String lookupKey, byte[] plainValue) {
        boolean successfullyEncrypted = true;

        if (plainValue == null) {
            remove(lookupKey);
        } else {
            try {

                String encodedSecureValue = Base64.encodeToString(encrypt(plainValue), Base64.NO_WRAP);

                // commit writes synchronously before it returns, so a get that follows sees the
                // new value.
                mSettings
                        .edit()
                        .putString(lookupKey, encodedSecureValue)
                        .commit();
            } catch (GeneralSecurityException e) {
                successfullyEncrypted = false;
            }
        }

        return successfullyEncrypted;
    }

    public void remove(String lookupKey) {
        mSettings
                .edit()
                .remove(lookupKey)
                .commit();
    }

    private byte[] encrypt(byte[] rawData) throws GeneralSecurityException {
        SecureRandom randomSecureRandom = SecureRandom.getInstance("SHA1PRNG");

        byte[] iv = new byte[IV_SIZE];
        // A fresh IV on every write makes the same plaintext encrypt to a different stored string
        // each time.
        randomSecureRandom.nextBytes(iv);
        Cipher myCipher = Cipher.getInstance(CIPHER_TYPE);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        byte[] tempKey = mStorageKeyProvider.getStorageKey();
        SecretKeySpec secretKeySpec = new SecretKeySpec(tempKey, "AES");

        myCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);

        // For GCM, doFinal appends the authentication tag to the ciphertext, so decrypt detects
        // altered data or a different key.
        byte[] encryptedValue = myCipher.doFinal(rawData);

        /* Clear out the temporary key */
        Arrays.fill(tempKey, (byte) 0);

        // The layout is the IV bytes, then ciphertext plus tag; for example, a 5-byte value with
        // the default 16-byte tag gives 16 + 21 = 37 bytes, which is 52 Base64 characters.
        byte[] storeValue = new byte[iv.length + encryptedValue.length];

        System.arraycopy(iv, 0, storeValue, 0, iv.length);
        System.arraycopy(encryptedValue, 0, storeValue, iv.length, encryptedValue.length);

        return storeValue;
    }

    private byte[] decrypt(byte[] encryptedData) throws GeneralSecurityException {
        // Input shorter than IV_SIZE makes the second copyOfRange throw IllegalArgumentException,
        // which getBytes does not catch.
        byte[] rawIv = Arrays.copyOfRange(encryptedData, 0, IV_SIZE);

        byte[] rawValue = Arrays.copyOfRange(encryptedData, IV_SIZE, encryptedData.length);

        IvParameterSpec ivSpec = new IvParameterSpec(rawIv);

        byte[] tempKey = mStorageKeyProvider.getStorageKey();
        SecretKeySpec secretKeySpec = new SecretKeySpec(tempKey, "AES");

        Cipher cipher = Cipher.getInstance(CIPHER_TYPE);

        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
        byte[] decryptedValue = cipher.doFinal(rawValue);

        /* Clear out the temporary key */
        Arrays.fill(tempKey, (byte) 0);

        return decryptedValue;
    }
}
