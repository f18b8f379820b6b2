/*
 * Dagger component, singleton-scoped and built from ApplicationModule, that exposes the
 * application Context, Picasso, Neutron and TabManager, and can inject fields into an existing
 * TabManager.
 */
package com.elvitro.cybetec.application;

import android.content.Context;

import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.squareup.picasso.Picasso;
import com.cybetec.neutron.Neutron;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {
    Context context();

    Picasso picasso();

    Neutron neutron();

    TabManager tabManager();

    void inject(TabManager tabManager);

}
