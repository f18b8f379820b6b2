/*
 * Stand-in for the hosts behind the SDK's HTTPS calls: the product's backend (the CAPI, REST under /api/v4,
 * see CapiStandIn) and the card tokenization service (Heartland, see HeartlandStandIn). Both are served by one
 * JDK HTTPS server on 127.0.0.1:443 whose certificate is made at run time and trusted by this JVM only.
 * Test scope: used by the tests and the start command, never compiled into the app.
 */
package com.elvitro.standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Start of the stand-in server. The setting {@link #HOST_SETTING} (a Java system property) is read where the
 * code names the Heartland URL, the websocket URLs and the sandbox CAPI host; unset, they keep their given hosts.
 * start() sets it to 127.0.0.1 when the run has not set it. The CAPI host itself comes from the native client
 * library's config.
 */
public final class StandIns {
    /**
     * [roots@]host[:port] that replaces the hosts of the Heartland, websocket and sandbox CAPI literals; the roots (see
     * NewcleusStandIn.publicRoots) replace neutron's trust roots.
     */
    public static final String HOST_SETTING = "cybetec.standin.host";
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 443;

    private static final String SERVER_KEY = "cybetec.standin.server";
    private static final String KEYS_KEY = "cybetec.standin.keystore";

    private static HttpsServer sServer;
    private static CapiStandIn sCapi;
    private static NewcleusStandIn sNewcleus;

    private StandIns() {
    }

    /** Starts the server on 127.0.0.1:443 (once) and returns the CAPI stand-in, to read or steer its data. */
    public static synchronized CapiStandIn start() throws Exception {
        return start(PORT);
    }

    public static synchronized CapiStandIn start(int port) throws Exception {
        // (a server that another sandbox stopped, see below, is started anew)
        if (sServer != null && System.getProperties().get(SERVER_KEY) == sServer) {
            return sCapi;
        }
        initJsseWithJdkProviders();
        // One certificate per JVM, kept across restarts: trust managers made from the first one stay valid.
        if (System.getProperty(KEYS_KEY) == null) {
            System.setProperty(KEYS_KEY + ".password", UUID.randomUUID().toString());
            System.setProperty(KEYS_KEY, makeKeyStore(System.getProperty(KEYS_KEY + ".password").toCharArray()));
        }
        char[] password = System.getProperty(KEYS_KEY + ".password").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty(KEYS_KEY))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        trustInThisJvm(keys.getCertificate("standin"));
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, new SecureRandom());

        // Each Robolectric sandbox loads these classes anew; a server another sandbox left running is stopped here.
        Object other = System.getProperties().get(SERVER_KEY);
        if (other instanceof HttpsServer) {
            ((HttpsServer) other).stop(0);
        }
        sCapi = new CapiStandIn();
        sServer = bind(port);
        System.getProperties().put(SERVER_KEY, sServer);
        sServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        sServer.createContext("/api/v4/", sCapi);
        sServer.createContext("/standin/", sCapi);
        sServer.createContext("/assets/", sCapi);
        sServer.createContext("/SecureSubmit.v1/api/token", new HeartlandStandIn(sCapi));
        sNewcleus = new NewcleusStandIn(sCapi);
        sServer.createContext("/user", sNewcleus);
        sServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "capi-standin");
            t.setDaemon(true);
            return t;
        }));
        sServer.start();
        String host = System.getProperty(HOST_SETTING);
        host = host == null ? (port == 443 ? HOST : HOST + ":" + port) : host.substring(host.indexOf('@') + 1);
        // The Newcleus stand-in's public roots go in front of the host, as a URL's user info: "roots@host".
        System.setProperty(HOST_SETTING, sNewcleus.publicRoots() + "@" + host);
        return sCapi;
    }

    /** Binds the port, waiting while another run on this machine holds it (up to ten minutes). */
    private static HttpsServer bind(int port) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpsServer.create(new InetSocketAddress(HOST, port), 64);
            } catch (java.net.BindException e) {
                if (attempt >= 600) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** The Newcleus payment server stand-in of the running server. */
    public static synchronized NewcleusStandIn newcleus() {
        return sNewcleus;
    }

    public static synchronized CapiStandIn capi() {
        return sCapi;
    }

    /** For the native client library stand-in, whose merchants' point of sale is the CAPI stand-in's: see CapiStandIn.itemCount. */
    static synchronized int posItems(String nativeId) {
        return sCapi == null ? 0 : sCapi.itemCount(nativeId);
    }

    /**
     * Robolectric puts Conscrypt first among the security providers; the JDK's TLS then fails to set up its named
     * groups (Conscrypt's EC parameters refuse the binary curves). Those are set up once per JVM, so this sets them
     * up here with the JDK's own providers, putting the others back after.
     */
    private static void initJsseWithJdkProviders() throws Exception {
        Provider[] all = Security.getProviders();
        ClassLoader platform = ClassLoader.getPlatformClassLoader();
        for (Provider p : all) {
            ClassLoader loader = p.getClass().getClassLoader();
            if (loader != null && loader != platform) {
                Security.removeProvider(p.getName());
            }
        }
        try {
            Class.forName("sun.security.ssl.NamedGroup", true, null);
        } finally {
            for (int i = 0; i < all.length; i++) {
                if (Security.getProvider(all[i].getName()) == null) {
                    Security.insertProviderAt(all[i], i + 1);
                }
            }
        }
    }

    /** A key pair and self-signed certificate for 127.0.0.1 and localhost, made by the JDK's keytool. */
    private static String makeKeyStore(char[] password) throws Exception {
        File dir = Files.createTempDirectory("capi-standin").toFile();
        dir.deleteOnExit();
        File file = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=" + HOST, "-ext", "SAN=dns:localhost,ip:" + HOST,
                "-keystore", file.getPath(), "-storetype", "PKCS12",
                "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + new String(out));
        }
        file.deleteOnExit();
        return file.getPath();
    }

    /**
     * Makes this JVM trust the certificate: the default SSLContext and HttpsURLConnection factory (Apache HttpClient
     * and HttpURLConnection take these), and a trust store file named by javax.net.ssl.trustStore for clients that
     * build their own default context (OkHttp, also when Robolectric's Conscrypt provides it).
     */
    private static void trustInThisJvm(Certificate cert) throws Exception {
        // Conscrypt builds its default trust manager, once, with the default algorithm; SunX509 is the JDK's
        // alone, which reads the trust store named below. Set before any SSLContext is made here.
        Security.setProperty("ssl.TrustManagerFactory.algorithm", "SunX509");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("capi-standin", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), new SecureRandom());
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        File file = File.createTempFile("capi-standin-trust", ".p12");
        file.deleteOnExit();
        char[] pw = "standin".toCharArray();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, pw);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(pw));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Start command: serves until the process is stopped; the SMS codes it "sends" are printed. */
    public static void main(String[] args) throws Exception {
        CapiStandIn capi = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        capi.setSmsListener((number, text) -> System.out.println("SMS to " + number + ": " + text));
        System.out.println("CAPI and Heartland stand-ins on https://" + HOST + ":" + sServer.getAddress().getPort()
                + " (" + HOST_SETTING + "=" + System.getProperty(HOST_SETTING) + ")");
        Thread.currentThread().join();
    }
}
