/*
 * Builds key chains from fresh signing keys, as base64 of length-prefixed links that are each
 * signed by their parent. It checks that NaclChain accepts a good chain under its root and rejects
 * four bad ones, each with its own reason: a wrong root, a subject outside the parent's rules, a
 * parent newer than its child, and a truncated entry.
 */
package com.cybetec.neutron.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Base64;

import org.abstractj.kalium.crypto.Util;
import org.abstractj.kalium.keys.SigningKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaclChainTest {

    /** One link: the parent's signature, then key, created, subject and rules, with its length in front. */
    static byte[] link(SigningKey parent, SigningKey key, long created, String subject, String rules) {
        // Body layout: the 32-byte verify key, the creation time as an 8-byte long, then subject
        // and rules, each ended by a NUL. The size counts one byte per character, so venues and
        // venue/ give 32+8+6+6+2 = 54.
        byte[] body = ByteBuffer.allocate(32 + 8 + subject.length() + rules.length() + 2)
                .put(key.getVerifyKey().toBytes()).putLong(created)
                .put((subject + "\0" + rules + "\0").getBytes()).array();
        // The entry is the parent's signature followed by the body it signs.
        byte[] entry = Util.merge(parent.sign(body), body);
        // A two-byte length goes in front, high byte first.
        return Util.merge(new byte[] {(byte) (entry.length >> 8), (byte) entry.length}, entry);
    }

    static String b64(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        // NO_WRAP keeps the base64 on one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    static void assertInvalid(String root, String chain, InvalidChainException.Reason reason) {
        try {
            new NaclChain(root, chain);
            // fail throws an AssertionError, which the catch below does not take, so an accepted
            // chain fails the test.
            fail("chain accepted");
        } catch (InvalidChainException e) {
            assertEquals(reason.name(), reasonOf(e));
        }
    }

    static String reasonOf(InvalidChainException e) {
        try {
            // The reason sits in a private field and is read by reflection; String.valueOf of an
            // enum gives its name, which is compared with the expected name.
            java.lang.reflect.Field f = InvalidChainException.class.getDeclaredField("reason");
            f.setAccessible(true);
            return String.valueOf(f.get(e));
        } catch (ReflectiveOperationException roe) {
            throw new AssertionError(roe);
        }
    }

    @Test
    public void aChainValidatesOnlyUnderItsRootAndRules() throws Exception {
        SigningKey root = new SigningKey(), venues = new SigningKey(), venue = new SigningKey();
        String rootKey = b64(root.getVerifyKey().toBytes());
        // root signs venues with rules venue/, and venues signs venue for subject venue/42, at
        // times 100 and then 200.
        String chain = b64(link(root, venues, 100, "venues", "venue/"), link(venues, venue, 200, "venue/42", ""));

        NaclChain naclChain = new NaclChain(rootKey, chain);
        assertEquals(2, naclChain.getEntries().size());
        // Two chains parsed from the same input are equal.
        assertEquals(naclChain, new NaclChain(rootKey, chain));
        byte[] sessionKey = new byte[32];
        // The last key of the chain signs a session key, passed as the signature followed by the
        // data.
        assertTrue(naclChain.verifySignedPublic(Util.merge(venue.sign(sessionKey), sessionKey)));

        // another root, a subject outside the parent's rules, a child older than its parent, a truncated entry
        assertInvalid(b64(new SigningKey().getVerifyKey().toBytes()), chain, InvalidChainException.Reason.SignatureFailed);
        // The subject user/1 does not fall under the parent's rules venue/.
        assertInvalid(rootKey, b64(link(root, venues, 100, "venues", "venue/"), link(venues, venue, 200, "user/1", "")),
                InvalidChainException.Reason.InvalidSubject);
        // The parent is created at 300 and the child at 200.
        assertInvalid(rootKey, b64(link(root, venues, 300, "venues", "venue/"), link(venues, venue, 200, "venue/42", "")),
                InvalidChainException.Reason.ParentMustBeOlderThanChild);
        byte[] cut = link(root, venues, 100, "venues", "");
        // Lowers the low length byte and then drops the last byte, so the prefix still matches the
        // data, but the body is one byte short and its signature fails.
        cut[1]--;
        assertInvalid(rootKey, b64(java.util.Arrays.copyOf(cut, cut.length - 1)), InvalidChainException.Reason.SignatureFailed);
    }
}
