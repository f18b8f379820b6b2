/*
 * Keeps a signing key and its signed chain in SecureStorage under "signing_key" and "chain".
 * getSigningKey loads the key lazily or generates one. storeValidatedKeys saves a new chain only
 * after it parses as a NaclChain from the root verify key. putVerifyKeyPair writes both entries
 * and clears the cached key, so the next read reloads it from storage.
 */
package com.cybetec.neutron.keys;

import android.text.TextUtils;

import com.cybetec.neutron.SecureStorage;

import org.abstractj.kalium.keys.SigningKey;

public class KeyStore {

    private SigningKey signingKey;
    private final String rootVerifyKey;
    private final SecureStorage secureStorage;

    public KeyStore(String rootVerifyKey, SecureStorage secureStorage) {
        this.rootVerifyKey = rootVerifyKey;
        this.secureStorage = secureStorage;
    }

    public String getChain() {
        return secureStorage.get("chain");
    }

    public SigningKey getSigningKey() {
        if (signingKey == null) {
            byte[] storedSiginingKey = secureStorage.getBytes("signing_key");
            String currentChain = getChain();
            SigningKey key;

            // An absent or zero-length stored key causes a new key pair to be generated.
            if (storedSiginingKey == null || storedSiginingKey.length == 0) {
                // No stored signing key, so create a new one
                key = new SigningKey();
            } else {
                // Restore signing key
                key = new SigningKey(storedSiginingKey);
            }

            // While no chain is stored, the key is saved at once along with the empty chain, so
            // later reads restore the same key; putting a null chain removes the entry.
            if (TextUtils.isEmpty(currentChain)) {
                putVerifyKeyPair(key, currentChain);
            }

            // This assignment comes after putVerifyKeyPair, which clears the cache, so the key is
            // still cached and returned.
            signingKey = key;
        }

        return signingKey;
    }

    /**
     * Stores the keys (as the current key) only if they can be loaded as a valid chain.
     */
    public void storeValidatedKeys(String chainToBeStored) {
        SigningKey currentSigningKey = getSigningKey();

        if (isChainValid(chainToBeStored)) {
            // Save away the current signing key and chain
            putVerifyKeyPair(currentSigningKey, chainToBeStored);
        }
    }

    private boolean isChainValid(String signedChain) {
        boolean result = false;

        try {
            new NaclChain(rootVerifyKey, signedChain);
            result = true;
        } catch (InvalidChainException ignored) {
        }

        return result;
    }

    private boolean putVerifyKeyPair(SigningKey signingKeyToBeStored, String chainToBeStored) {
        boolean result;

        if (signingKeyToBeStored != null) {
            byte[] encryptedKey = signingKeyToBeStored.toBytes();

            secureStorage.putBytes("signing_key", encryptedKey);
            secureStorage.put("chain", chainToBeStored);

            signingKey = null;

            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public boolean hasValidSignedKey() {
        // Checks only that some chain is stored; the chain is not parsed again here.
        return !TextUtils.isEmpty(getChain());
    }
}
