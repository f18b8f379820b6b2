/*
 * Supplies the concrete objects the component wires together; it keeps the caller's context and
 * logger and creates one PublishSubject in its constructor. That subject is returned both as an
 * Observer and as a PublishSubject, so one side writes into it and NeutronService reads from it.
 * The other methods build a Gson with Base64 byte arrays and null-safe dates, two SecureStorage
 * areas under separate names, a single-thread executor and an OkHttp client.
 */
package com.cybetec.neutron;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.CertificatePinner;
import com.squareup.okhttp.OkHttpClient;
import com.cybetec.neutron.networking.Base64ByteArraySerializer;
import com.cybetec.util.typeadapters.DateTypeAdapter;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.subjects.PublishSubject;

public class NeutronModule {

    private final Context context;
    private final Logger logger;
    private final PublishSubject<Object> publishSubject;

    public NeutronModule(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
        // Created once per module, so every call to provideObserver or providePublishSubject
        // returns this same subject.
        publishSubject = PublishSubject.create();
    }

    /**
     * Wrapping the date adapter in nullSafe makes Gson write and read JSON null itself, so the
     * adapter never sees a null date.
     */
    public Gson provideGson() {
        return new GsonBuilder()
                .registerTypeAdapter(byte[].class, new Base64ByteArraySerializer())
                .registerTypeAdapter(Date.class, new DateTypeAdapter().nullSafe())
                .create();
    }

    public Observer<Object> provideObserver() {
        return publishSubject;
    }

    public PublishSubject<?> providePublishSubject() {
        return publishSubject;
    }

    public String provideRootVerifyKey() {
        return rootKey(0, "24RRnoFzPavh78QI0i98GCS6jLCNL7QhYkeOf631KMc=");
    }

    /**
     * The setting cybetec.standin.host, when it reads "keymasterRoot:venueRoot@host" (URL-safe Base64), points the
     * socket at a stand-in server and names its public roots; otherwise the given root stays.
     */
    public static String rootKey(int which, String given) {
        String host = System.getProperty("cybetec.standin.host");
        if (host == null || host.indexOf('@') < 0) {
            return given;
        }
        String root = host.substring(0, host.indexOf('@')).split(":")[which];
        return Base64.encodeToString(Base64.decode(root, Base64.URL_SAFE | Base64.NO_PADDING), Base64.NO_WRAP);
    }

    public Context provideContext() {
        return context;
    }

    /**
     * The name keeps keys apart from sessions, even though both storages use the same context.
     */
    public SecureStorage provideKeySecureStorage(Context context) {
        return new SecureStorage(context, "key_storage");
    }

    /**
     * Uses a separate name from the key storage, so sessions and keys live in different storage
     * areas.
     */
    public SecureStorage provideSessionSecureStorge(Context context) {
        return new SecureStorage(context, "session_storage");
    }

    Executor provideSingleThreadExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    public OkHttpClient provideOkHttpClient() {
        return NeutronModule.this.getHttpClient();
    }

    private OkHttpClient getHttpClient() {

        OkHttpClient client = new OkHttpClient();
        // A zero timeout means OkHttp never times out reads or writes on the long-lived socket;
        // the 20-second limit is applied in NeutronService instead.
        client.setReadTimeout(0, TimeUnit.SECONDS);
        client.setWriteTimeout(0, TimeUnit.SECONDS);

        // Only connections to service.example are checked against this pin; other hosts are left
        // unpinned.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("service.example", "sha1/VqKi1dWtGthkrgVbop3BcN3UQLk=")
                .build();

        client.setCertificatePinner(certificatePinner);
        return client;
    }

    Logger provideLogger() {
        return NeutronModule.this.logger;
    }
}
