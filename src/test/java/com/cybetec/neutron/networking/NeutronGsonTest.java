/*
 * Checks the wire formats of the Gson that NeutronModule provides. Byte arrays are written as
 * quoted Base64 and read back. Dates are written as UTC ISO 8601 with milliseconds, and read back
 * with or without an offset.
 */
package com.cybetec.neutron.networking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cybetec.neutron.NeutronModule;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NeutronGsonTest {
    /**
     * Both constructor arguments are null, so these conversions need neither a context nor the
     * second argument.
     */
    private final Gson gson = new NeutronModule(null, null).provideGson();

    @Test
    public void byteArraysTravelAsBase64BothWays() {
        // The bytes 00 01 FF split into the 6-bit groups 0, 0, 7 and 63, giving "AAH/". The last
        // character comes from the 0xFF byte and is '/', the standard Base64 alphabet; the
        // URL-safe alphabet would give '_'.
        assertEquals("\"AAH/\"", gson.toJson(new byte[] {0, 1, -1}));
        assertArrayEquals(new byte[] {0, 1, -1}, gson.fromJson("\"AAH/\"", byte[].class));
    }

    @Test
    public void datesTravelAsIso8601BothWays() {
        // 1500 ms after the epoch is written as 00:00:01.500 with a Z suffix.
        assertEquals("\"1970-01-01T00:00:01.500Z\"", gson.toJson(new Date(1500)));
        assertEquals(new Date(1500), gson.fromJson("\"1970-01-01T00:00:01.500Z\"", Date.class));
        // The +01:00 offset is removed, which gives 00:00:01.234567 UTC, and digits past
        // milliseconds are dropped: 1234 ms.
        assertEquals(new Date(1234), gson.fromJson("\"1970-01-01T01:00:01.234567+01:00\"", Date.class));
        // A time with no offset is read as UTC: 1000 ms.
        assertEquals(new Date(1000), gson.fromJson("\"1970-01-01T00:00:01\"", Date.class));
        // A JSON null is read as a null Date rather than throwing.
        assertNull(gson.fromJson("null", Date.class));
    }
}
