/*
 * Stand-in for the device's Conscrypt, as okhttp 2.7.5 reads it: on a device, OkHttp's Android platform finds the
 * trust manager inside the platform's SSLSocketFactory (com.android.org.conscrypt classes) to check certificate pins,
 * as neutron's pinned client needs on every TLS connection. Under Robolectric the factory is the JVM's (org.conscrypt
 * or the JDK's), which that lookup does not know, so it returns null and the connection fails. This Robolectric shadow
 * (name it in @Config(shadows = ...)) finds the trust manager the factory uses, or else the JVM's default one.
 * Test scope: used by the tests and the start command, never compiled into the app.
 */
package com.elvitro.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.security.KeyStore;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@Implements(className = "com.squareup.okhttp.internal.Platform$Android", isInAndroidSdk = false)
public class ShadowOkHttpAndroidPlatform {

    @Implementation
    public X509TrustManager trustManager(SSLSocketFactory factory) throws Exception {
        // org.conscrypt: OpenSSLSocketFactoryImpl.sslParameters.x509TrustManager
        Object parameters = field(factory, "sslParameters");
        Object trustManager = parameters == null ? null : field(parameters, "x509TrustManager");
        if (trustManager instanceof X509TrustManager) {
            return (X509TrustManager) trustManager;
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    private static Object field(Object instance, String name) {
        for (Class<?> c = instance.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(instance);
            } catch (NoSuchFieldException e) {
                // the superclass may declare it
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
