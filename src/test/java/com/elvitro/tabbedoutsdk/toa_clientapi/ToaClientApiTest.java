package com.elvitro.tabbedoutsdk.toa_clientapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The calls toa_unittest makes, against the native client library built from stubs/native. Robolectric runs it so
 * the library loads in the same class loader as in the app's tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToaClientApiTest {

    private static final String MERCH = "M0004031c";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private toa_clientapi open(String path, String pass, int method, int expectRc) {
        toa_clientapi api = new toa_clientapi(path, "", 0);
        assertEquals(expectRc, api.initApi(pass.getBytes(), 5000, method));
        return api;
    }

    private static toa_paymentinfo card(String pan) {
        return card(pan, "2040");
    }

    private static toa_paymentinfo card(String pan, String expYe) {
        toa_paymentinfo pi = new toa_paymentinfo();
        pi.setPAN(pan);
        pi.setExpMo("02");
        pi.setExpYe(expYe);
        pi.setEmbossedName("Mama Pajama");
        return pi;
    }

    @Test
    public void secretsSurviveAReinitAndOnlyTheirPassphraseOpensThem() throws Exception {
        String path = new File(tmp.getRoot(), "cps.dat").getPath();
        open(path, "password", toa_api.CPMS_OPEN_EXISTING, toa_returncode.TOR_FILENOTFOUND);
        toa_clientapi api = open(path, "password", toa_api.CPMS_CREATE_ALWAYS, 0);
        StringBuffer peer = new StringBuffer();
        assertEquals(0, api.getPeerid(peer));
        assertEquals(0, api.createSecret("cc1", "cc1", "{\"pan\":\"5454545454545454\"}"));
        assertEquals(toa_returncode.TOR_FILEEXISTS, api.createSecret("cc1", "cc1", "other"));
        api.uninitApi();

        open(path, "wrong", toa_api.CPMS_OPEN_EXISTING, toa_returncode.TOR_PASSPHRASEFAIL);
        api = open(path, "password", toa_api.CPMS_OPEN_EXISTING, 0);
        StringBuffer peer2 = new StringBuffer();
        api.getPeerid(peer2);
        assertEquals(peer.toString(), peer2.toString());
        final ArrayList<Integer> seen = new ArrayList<Integer>();
        api.enumSecrets(new toa_enumsecretcbk() {
            public boolean enumsecret(int hSecret) { seen.add(hSecret); return true; }
        });
        int h = api.findSecret("cc1");
        assertEquals(1, seen.size());
        assertEquals(h, (int) seen.get(0));
        assertEquals(0, api.findSecret("cc2"));
        StringBuffer tag = new StringBuffer(), desc = new StringBuffer(), val = new StringBuffer();
        assertEquals(0, api.getSecret(h, tag, desc, val));
        assertEquals("cc1|cc1|{\"pan\":\"5454545454545454\"}", tag + "|" + desc + "|" + val);
        assertEquals(0, api.setSecret(h, "cc1", "changed"));
        assertEquals(0, api.setPassphrase("mamapajama".getBytes(), 5000));
        api.uninitApi();

        open(path, "password", toa_api.CPMS_OPEN_EXISTING, toa_returncode.TOR_PASSPHRASEFAIL);
        api = open(path, "mamapajama", toa_api.CPMS_OPEN_EXISTING, 0);
        h = api.findSecret("cc1");
        val.setLength(0);
        api.getSecret(h, tag, desc, val);
        assertEquals("changed", val.toString());
        assertEquals(0, api.destroySecret(h));
        assertEquals(0, api.closeSecret(h));
        assertEquals(0, api.findSecret("cc1"));
        api.uninitApi();
        assertEquals(0, open(path, "mamapajama", toa_api.CPMS_OPEN_EXISTING, 0).findSecret("cc1"));
    }

    @Test
    public void aReservationOpensPaysTheCheckedAmountsAndCancels() {
        toa_clientapi api = open(new File(tmp.getRoot(), "cps.dat").getPath(), "password", toa_api.CPMS_CREATE_ALWAYS, 0);
        StringBuffer tabId = new StringBuffer(), nativeId = new StringBuffer(), rc = new StringBuffer(), auth = new StringBuffer();
        assertEquals(toa_returncode.TOR_UNKPEER, api.openTabReservation("lalala", card("5454545454545454"), tabId, nativeId, rc));
        assertEquals(toa_returncode.TOR_INVALIDCCNUMBER, api.openTabReservation(MERCH, card("5454545454545455"), tabId, nativeId, rc));
        assertEquals(toa_returncode.TOR_INVALIDCCEXP, api.openTabReservation(MERCH, card("5454545454545454", "2014"), tabId, nativeId, rc));
        assertEquals(0, api.openTabReservation(MERCH, card("5454545454545454"), tabId, nativeId, rc));
        assertEquals(5, tabId.length());
        assertTrue(nativeId.length() > 0);
        String tab = tabId.toString(), nat = nativeId.toString();

        toa_tabinfo info = new toa_tabinfo();
        assertEquals(0, api.queryTab(MERCH, tab, nat, info, rc));
        assertEquals(nat, ((toa_tinativeid) info.getItems().get(0)).getValue());
        assertEquals(toa_tabstatus.TOTS_TABOPEN, ((toa_tistatus) info.getItems().get(1)).getStatus());
        assertEquals(toa_returncode.TOR_UNKTAB, api.queryTab(MERCH, "NADA", "", new toa_tabinfo(), rc));
        assertEquals(toa_returncode.TOR_FORMATBAD, api.queryTab(null, null, null, new toa_tabinfo(), rc));

        rc.setLength(0);
        assertEquals(toa_returncode.TOR_PMTAMTBAD, api.payTab(MERCH, tab, nat, card("5454545454545454"), "10.00", "12.00", "1.00", auth, rc));
        assertTrue(rc.toString(), rc.toString().startsWith("TOR_PMTAMTBAD: "));
        assertEquals(0, auth.length());
        assertEquals(0, api.payTab(MERCH, tab, nat, card("5454545454545454"), "10.00", "4.00", "1.00", auth, rc));
        assertEquals(6, auth.length());
        assertEquals(toa_returncode.TOR_TOTAL_MISMATCH, api.payTab(MERCH, tab, nat, card("5454545454545454"), "10.00", "6.00", "1.00", new StringBuffer(), rc));
        ArrayList media = new ArrayList();
        toa_popaypal pp = new toa_popaypal();
        pp.setTOXid("toxidavenger");
        media.add(pp);
        assertEquals(0, api.payTab3(MERCH, tab, nat, media, "6.00", "6.00", "0.50", new StringBuffer(), rc));
        assertEquals(toa_returncode.TOR_TABCLOSED, api.cancelTabReservation(MERCH, tab, nat, rc));

        tabId.setLength(0);
        nativeId.setLength(0);
        assertEquals(0, api.openTabReservation3(MERCH, media, tabId, nativeId, rc));
        assertEquals(0, api.alertStaff(MERCH, tabId.toString(), nativeId.toString(), false, "need tasty beers", rc));
        assertEquals(0, api.cancelTabReservation(MERCH, tabId.toString(), nativeId.toString(), rc));
        info = new toa_tabinfo();
        assertEquals(toa_returncode.TOR_TABCLOSED, api.queryTab(MERCH, tabId.toString(), nativeId.toString(), info, rc));
        assertEquals(toa_tabstatus.TOTS_TABCLOSED, ((toa_tistatus) info.getItems().get(1)).getStatus());
    }

    @Test
    public void theMisHostIsTheGivenOneUnlessTheSettingPointsItElsewhere() {
        String path = new File(tmp.getRoot(), "cps.dat").getPath();
        toa_clientapi dev = new toa_clientapi(path, "dev.server.example", 0);
        StringBuffer host = new StringBuffer();
        String setting = System.clearProperty("toa.mis.host");
        if (System.getenv("TOA_MIS_HOST") == null) {
            assertEquals(0, dev.getConfigMISLocation(host));
            assertEquals("dev.server.example", host.toString());
            assertNotEquals(0, new toa_clientapi(path, "", 0).getConfigMISLocation(new StringBuffer()));
        }
        System.setProperty("toa.mis.host", "127.0.0.1");
        try {
            host.setLength(0);
            assertEquals(0, new toa_clientapi(path, "", 0).getConfigMISLocation(host));
            assertEquals("127.0.0.1", host.toString());
            host.setLength(0);
            assertEquals(0, dev.getPrincipalMISLocation(host));
            assertEquals("127.0.0.1", host.toString());
        } finally {
            if (setting == null) System.clearProperty("toa.mis.host"); else System.setProperty("toa.mis.host", setting);
        }
    }
}
