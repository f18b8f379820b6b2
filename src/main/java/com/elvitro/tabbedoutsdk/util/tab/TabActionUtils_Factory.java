/*
 * Dagger factory that builds a TabActionUtils from a Neutron and a TabManager provider.
 */
package com.elvitro.tabbedoutsdk.util.tab;

import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.cybetec.neutron.Neutron;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TabActionUtils_Factory implements Factory<TabActionUtils> {
    private final Provider<Neutron> neutronProvider;
    private final Provider<TabManager> tabManagerProvider;

    public TabActionUtils_Factory(Provider<Neutron> neutronProvider, Provider<TabManager> tabManagerProvider) {
        // Java assertions are active only when enabled at run time, so without them a null
        // provider fails later, in get.
        assert neutronProvider != null;
        this.neutronProvider = neutronProvider;
        assert tabManagerProvider != null;
        this.tabManagerProvider = tabManagerProvider;
    }

    @Override
    public TabActionUtils get() {
        // Each call asks both providers again and builds a new TabActionUtils; whether the
        // dependencies are shared depends on the provider scopes.
        return new TabActionUtils(neutronProvider.get(), tabManagerProvider.get());
    }

    /**
     * Static entry point for generated component code; it just wraps the two providers in a new
     * factory.
     */
    public static Factory<TabActionUtils> create(Provider<Neutron> neutronProvider, Provider<TabManager> tabManagerProvider) {
        return new TabActionUtils_Factory(neutronProvider, tabManagerProvider);
    }
}
