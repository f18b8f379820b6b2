package com.cybetec.neutron.keys;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.abstractj.kalium.keys.VerifyKey;

/**
 * One link of a NaclChain. Layout (integers big-endian):
 * <pre>
 * signature (64) | verify key (32) | created (8, seconds since 1970) | subject (UTF-8, NUL) | rules (UTF-8, NUL)
 * </pre>
 * The signature is the parent key's Ed25519 signature over everything after it. The subject names
 * the key's owner and must start with the parent's rules, which an empty rules string leaves open.
 */
public class NaclChainEntry {

    private static final int SIGNATURE_SIZE = 64;
    private static final int KEY_SIZE = 32;

    private final byte[] entryBytes;
    private final VerifyKey verifyKey;
    private final long created;
    private final String subject;
    private final String rules;

    public NaclChainEntry(VerifyKey parentKey, byte[] entryBytes) throws InvalidChainException {
        if (entryBytes.length < SIGNATURE_SIZE + KEY_SIZE + 8) {
            throw new InvalidChainException("Entry is too short", InvalidChainException.Reason.InvalidKeySize);
        }
        this.entryBytes = entryBytes.clone();

        byte[] signature = Arrays.copyOfRange(entryBytes, 0, SIGNATURE_SIZE);
        byte[] body = Arrays.copyOfRange(entryBytes, SIGNATURE_SIZE, entryBytes.length);
        try {
            // kalium throws rather than returning false on a bad signature.
            if (!parentKey.verify(body, signature)) {
                throw new RuntimeException("Signature was forged or corrupted");
            }
        } catch (RuntimeException e) {
            throw new InvalidChainException(e.getMessage(), InvalidChainException.Reason.SignatureFailed);
        }

        ByteBuffer buf = ByteBuffer.wrap(body).order(ByteOrder.BIG_ENDIAN);
        byte[] key = new byte[KEY_SIZE];
        buf.get(key);
        verifyKey = new VerifyKey(key);
        created = buf.getLong();

        subject = readString(buf);
        if (subject.isEmpty()) {
            throw new InvalidChainException("Entry has no subject", InvalidChainException.Reason.MissingSubject);
        }
        rules = readString(buf);
        if (buf.hasRemaining()) {
            throw new InvalidChainException("Bytes after the rules", InvalidChainException.Reason.InvalidChainLength);
        }
    }

    private static String readString(ByteBuffer buf) throws InvalidChainException {
        int start = buf.position();
        while (buf.hasRemaining()) {
            if (buf.get() == 0) {
                try {
                    return new String(buf.array(), start, buf.position() - 1 - start, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new InvalidChainException("String is not NUL terminated", InvalidChainException.Reason.NonterminatedString);
    }

    public VerifyKey getVerifyKey() {
        return verifyKey;
    }

    public String getRules() {
        return rules;
    }

    /**
     * True when this entry's subject falls under the parent's rules.
     */
    public boolean validateChainRules(String parentRules) {
        return subject.startsWith(parentRules);
    }

    /**
     * A child must exist and must not have been created before this entry.
     */
    public boolean validateChild(NaclChainEntry child) throws InvalidChainException {
        if (child == null) {
            throw new InvalidChainException("Child is null", InvalidChainException.Reason.ChildCannotBeNull);
        }
        if (child.created < created) {
            throw new InvalidChainException("Child predates its parent",
                    InvalidChainException.Reason.ParentMustBeOlderThanChild);
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof NaclChainEntry && Arrays.equals(entryBytes, ((NaclChainEntry) o).entryBytes));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(entryBytes);
    }
}
