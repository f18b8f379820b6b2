/*
 * Supplies the app-wide objects for ApplicationComponent, all scoped as singletons and built
 * around the one Application context given at construction; Picasso is built on the module's
 * OkHttpDownloader, and Neutron reports its errors to Crashlytics.
 */
package com.elvitro.cybetec.application;

import android.app.Application;
import android.content.Context;

import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.cybetec.neutron.Logger;
import com.cybetec.neutron.Neutron;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ApplicationModule {
    private final Context mApplicationContext;

    public ApplicationModule(Application mApplication) {
        mApplicationContext = mApplication;
    }

    @Provides
    @Singleton
    Context provideApplicationContext() {
        return mApplicationContext;
    }

    @Provides
    @Singleton
    OkHttpDownloader provideOkHttpDownloader() {
        return new OkHttpDownloader(mApplicationContext);
    }

    @Provides
    @Singleton
    Picasso providePicasso(OkHttpDownloader okHttpDownloader) {
        return new Picasso.Builder(mApplicationContext).downloader(okHttpDownloader).build();
    }

    @Provides
    @Singleton
    Neutron provideNeutron(Context applicationContext) {
        // Each Throwable that Neutron hands to this Logger goes to Crashlytics as a logged
        // exception; TOApplication sets up Fabric with Crashlytics before it builds the component.
        return Neutron.create(applicationContext, new Logger() {
            @Override
            public void log(Throwable throwable) {
                Crashlytics.logException(throwable);
            }
        });
    }

    @Singleton
    @Provides
    TabManager provideTabManager() {
        // Returns the SDK's own shared instance, so the scope only caches that same object.
        return TabManager.getInstance();
    }
}
