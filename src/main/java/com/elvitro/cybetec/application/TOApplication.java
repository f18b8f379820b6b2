/*
 * Application subclass that sets up, once per process, the libraries and SDK singletons the app
 * uses, and keeps the Dagger component in a static field for lookup through getComponent.
 * attachBaseContext installs MultiDex before any other class loading. onCreate then builds the
 * component, passes its Neutron to UserController, and starts MidaLor's Rave SDK asynchronously.
 * When the build flag allows it and a user is signed in, onCreate also opens a Neutron connection.
 * Because the component is created in onCreate, getComponent returns null until then.
 */
package com.elvitro.cybetec.application;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.ui.RaveToastDisplay;

import com.elvitro.cybetec.inf.AppProperties;
import com.elvitro.cybetec.inf.Session;
import com.elvitro.cybetec.preferences.InternalState;
import com.elvitro.cybetec.util.TOLog;
import com.elvitro.tabbedoutsdk.activity.TOSdkApplication;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.service.LoadIssuersService;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.BuildUtils;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.squareup.okhttp.Request;
import com.cybetec.neutron.BuildConfig;
import com.cybetec.neutron.Neutron;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.lang.annotation.Annotation;

import net.danlew.android.joda.JodaTimeAndroid;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Custom application class for initializing our consumer app
 */
public class TOApplication extends TOSdkApplication {

    /**
     * Static so code without a TOApplication reference can reach it; it is set in onCreate, which
     * runs once per process.
     */
    private static ApplicationComponent mComponent;

    /**
     * A new Session is created in onCreate; getSessionData returns null before that.
     */
    private Session mSession;

    public TOApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        JodaTimeAndroid.init(this);

        // Init Crashlytics & Twitter Kit
        Fabric.with(this, new Crashlytics(), new TweetComposer());

        // Initialize session data from Session object
        mSession = new Session();

        // Init the component
        mComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();

        //Init neutron so its resources can be used
        Neutron neutron = mComponent.neutron();

        //Init the SDKConfigController
        SdkConfigController.getInstance().init(this, AppProperties.getSdkClientId(), AppProperties.getSdkClientSecret());
        // The issuer buckets start empty on every launch; this loads them and their logos.
        startService(new Intent(this, LoadIssuersService.class));

        // Stores the running build's version code in InternalState on every launch.
        InternalState.setSavedVersionCode(getApplicationContext(), BuildUtils.getVersionCode(this));

        // Needs the component's Neutron, so it must follow the component build; the current-user
        // lookups below and in the Rave callback depend on this init.
        UserController.getInstance().init(this, neutron);

        FacebookSdk.sdkInitialize(this);

        RaveSettings.set(RaveSettings.General.LogLevel, "Debug");
        RaveSettings.set(RaveSettings.General.AutoCrossAppLogin, false);

        RaveAuthentication.registerConnectPlugin("Facebook");
        RaveAuthentication.registerConnectPlugin("Google+");

        // Both methods are empty, so Rave's toasts and welcome-user toasts show nothing.
        RaveToast.setImplementation(new RaveToastDisplay() {
            @Override
            public void showToast(Context context, String description) {
            }

            @Override
            public void showWelcomeUserToast(Context context, String description) {
            }
        });

        // Completes asynchronously through the listener: on success with a signed-in user it
        // pushes that user to Rave, and in every case it then logs the current Rave user if one
        // exists.
        MidaLor.initializeRave(this, new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException e) {
                if (e != null) {
                    Log.e("TOApplication", e.getMessage());
                } else {
                    Log.d("TOApplication", "Rave initialized successfully");

                    UserAccount userAccount = UserController.getInstance().getCurrentUser();
                    if(userAccount.isAuthenticated()) {
                        UserController.getInstance().updateRaveUser(new SdkAsyncTaskListener() {
                            @Override
                            public void onSuccess(TaskResult result) {
                                Log.d("TOApplication", "Rave User Updated");

                                // The Rave user is refreshed after the update whether it succeeds
                                // or fails; cancellation does nothing.
                                MidaLor.usersManager.updateCurrent(null);
                            }

                            @Override
                            public void onFailure(TaskResult result) {
                                Log.d("TOApplication", "Rave User not updated");
                                MidaLor.usersManager.updateCurrent(null);
                            }

                            @Override
                            public void onCancelled(TaskResult result) {
                            }
                        });
                    }
                }

                // This also runs on the error path, after the error is logged.
                RaveUser user = MidaLor.getCurrentUser();
                if (user != null) {
                    Log.d("TOApplication", "Rave User: " + user.getRaveId() + " / state: " + user.getAccountState());
                }
            }
        });

        UserAccount acct = UserController.getInstance().getCurrentUser();

        // The socket opens only for a signed-in user when NEWCLEUS_ENABLED is set; otherwise
        // Neutron is created but not connected.
        if (BuildConfig.NEWCLEUS_ENABLED && acct.isAuthenticated()) {
            // Targets the /user path on the host read from a system property, or on its default
            // host, and sends the user's access token and device id as headers.
            Request request = new Request.Builder()
                    .url("wss://" + System.getProperty("cybetec.standin.host", "realtime.service.example") + "/user")
                    .header("Authorization", "Bearer  " + acct.getAccessToken())
                    .header("UDID", DeviceUtils.getDeviceId(this))
                    .build();

            neutron.connect(request);
        }
    }

    public Session getSessionData() {
        return mSession;
    }

    /**
     * Null until onCreate has built the component.
     */
    public static ApplicationComponent getComponent() {
        return mComponent;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, and classes in secondary dex files can only load
        // after MultiDex.install, so it comes before loadJackson and all other setup.
        MultiDex.install(this);

        loadJackson();
    }

    // Forces the Jackson JsonProperty annotation class to be loaded
    private void loadJackson() {
        // Both methods return null; the instance exists only so the interface gets resolved, and
        // it is logged below.
        JsonProperty annotationPropertyjackson = new JsonProperty() {
            @Override
            public Class<? extends Annotation> annotationType() {
                return null;
            }

            @Override
            public String value() {
                return null;
            }
        };

        if (annotationPropertyjackson != null) {
            TOLog.d("TOApplication : loaded annotation property : " + annotationPropertyjackson.toString());
        }
    }
}
