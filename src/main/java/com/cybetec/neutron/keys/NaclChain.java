/*
 * Parses and checks a chain of signed key entries, starting from a Base64 root verify key. The
 * constructor decodes both inputs, and initialize walks the length-prefixed entries. It builds
 * each entry with the previous entry's verify key (the root key for the first entry) and checks it
 * against the previous entry's rules. verifySignedPublic then checks a server signature with the
 * last entry's key.
 */
package com.cybetec.neutron.keys;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.abstractj.kalium.keys.VerifyKey;

public class NaclChain {

    private ArrayList<NaclChainEntry> entries = new ArrayList<NaclChainEntry>();

    /**
     * Construct a NaclChain from a serialized representation
     *
     * @param base64RootKey          A serialized base64 representation of the root public key
     * @param base64Representation   A serialized base64 representation of the rest of the chain
     */
    public NaclChain(String base64RootKey,
                       String base64Representation) throws InvalidChainException {

        byte[] rawVerifyKey = Base64.decode(base64RootKey, Base64.NO_WRAP);
        byte[] sourceData;
        try {
            sourceData = Base64.decode(base64Representation, Base64.NO_WRAP);
            VerifyKey key = new VerifyKey(rawVerifyKey);
            initialize(key, sourceData);
        }  catch (RuntimeException re) {
            throw new InvalidChainException(re.getMessage(), InvalidChainException.Reason.InvalidKeySize);
        }

    }


    private void initialize(VerifyKey parentKey, byte[] sourceData) throws InvalidChainException {
        ByteBuffer buf = ByteBuffer.wrap(sourceData).order(ByteOrder.BIG_ENDIAN);

        VerifyKey chainKey = parentKey;

        NaclChainEntry previousEntry = null;
        // Empty source data leaves the chain with no entries and throws nothing.
        while (buf.hasRemaining()) {
            // Each entry is a two-byte big-endian signed length followed by that many bytes, so 00
            // 03 AA BB CC is one 3-byte entry. A length of zero, one above 32767 (read as
            // negative), or one that runs past the end is rejected.
            short bufLen = buf.getShort();

            if (bufLen > 0 && bufLen <= buf.remaining()) {
                byte[] entryBytes = new byte[bufLen];
                buf.get(entryBytes, 0, bufLen);

                NaclChainEntry entry = new NaclChainEntry(chainKey, entryBytes);

                boolean followsRules;
                boolean validChildRules;

                if (previousEntry == null) {
                    // First iteration, there are no validation rules yet, chain is valid by default
                    followsRules = true;
                    validChildRules = true;
                } else {
                    followsRules = entry.validateChainRules(previousEntry.getRules());
                    validChildRules = previousEntry.validateChild(entry);
                }

                // A rule failure is reported as InvalidSubject, and a failed child check as
                // RuleValidation.
                if (!followsRules) {
                    throw new InvalidChainException("Entry does not validate on rules",
                            InvalidChainException.Reason.InvalidSubject);
                }

                if (!validChildRules) {
                    throw new InvalidChainException("Entry does not validate on rules",
                            InvalidChainException.Reason.RuleValidation);
                }

                // Add the entry to the chain
                entries.add(entry);

                // The next entry is built with this entry's verify key, so each link depends on
                // the one before it.
                chainKey = entry.getVerifyKey();
                previousEntry = entry;
            } else {
                throw new InvalidChainException("Entry has an invalid size field",
                        InvalidChainException.Reason.InvalidChainLength);
            }
        }
    }

    public ArrayList<NaclChainEntry> getEntries() {
        return entries;
    }

    /***
     * Verify a message signed by the server
     *
     * @param remoteSignedPublic The server's public key, signed with the entire chain
     * @return True if the sent value is valid
     */
    public boolean verifySignedPublic(byte[] remoteSignedPublic) {
        // Needs at least one entry; on an empty chain, get(-1) throws IndexOutOfBoundsException.
        NaclChainEntry chainEntry = getEntries().get(getEntries().size() - 1);
        VerifyKey myVerify = chainEntry.getVerifyKey();

        if (remoteSignedPublic.length < 64) {
            return false;
        }
        // The first 64 bytes are the signature and the rest is the signed message; for example, 96
        // bytes give a 32-byte message.
        byte[] remoteSignature = Arrays.copyOfRange(remoteSignedPublic, 0, 64);
        byte[] remoteMessage = Arrays.copyOfRange(remoteSignedPublic, 64, remoteSignedPublic.length);

        return myVerify.verify(remoteMessage, remoteSignature);
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NaclChain naclChain = (NaclChain) o;
        // Two chains are equal when their entries match element by element, in order; entries is
        // set at its declaration and never reassigned in this class.
        return !(entries != null ? !Arrays.equals(entries.toArray(), naclChain.getEntries().toArray()) : naclChain.entries != null);
    }

    @Override
    public int hashCode() {
        return entries != null ? entries.hashCode() : 0;
    }
}
