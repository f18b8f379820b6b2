/*
 * Fills the three injected fields of VenueFragment from providers. injectMembers checks the
 * target, then calls get on each provider in turn and assigns the result. The static inject
 * methods do the same for one field at a time, for callers that hold a single provider.
 */
package com.elvitro.cybetec.fragment.venue;

import com.elvitro.tabbedoutsdk.util.tab.TabActionUtils;
import com.squareup.picasso.Picasso;
import com.cybetec.neutron.Neutron;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VenueFragment_MembersInjector implements MembersInjector<VenueFragment> {

    private final Provider<Picasso> mPicassoProvider;

    private final Provider<Neutron> neutronProvider;

    private final Provider<TabActionUtils> tabActionsProvider;

    public VenueFragment_MembersInjector(Provider<Picasso> mPicassoProvider,
            Provider<Neutron> neutronProvider,
            Provider<TabActionUtils> tabActionsProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider fails
        // later, when injectMembers calls get on it.
        assert mPicassoProvider != null;
        this.mPicassoProvider = mPicassoProvider;
        assert neutronProvider != null;
        this.neutronProvider = neutronProvider;
        assert tabActionsProvider != null;
        this.tabActionsProvider = tabActionsProvider;
    }

    public static MembersInjector<VenueFragment> create(
            Provider<Picasso> mPicassoProvider,
            Provider<Neutron> neutronProvider,
            Provider<TabActionUtils> tabActionsProvider) {
        return new VenueFragment_MembersInjector(mPicassoProvider, neutronProvider,
                tabActionsProvider);
    }

    @Override
    public void injectMembers(VenueFragment instance) {
        // A null target fails at once with a message, rather than at the first field assignment.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks the provider again, so whether the fragment shares an instance with
        // others depends on how that provider is scoped.
        instance.mPicasso = mPicassoProvider.get();
        instance.neutron = neutronProvider.get();
        instance.tabActions = tabActionsProvider.get();
    }

    public static void injectMPicasso(VenueFragment instance, Provider<Picasso> mPicassoProvider) {
        instance.mPicasso = mPicassoProvider.get();
    }

    public static void injectNeutron(VenueFragment instance, Provider<Neutron> neutronProvider) {
        instance.neutron = neutronProvider.get();
    }

    public static void injectTabActions(VenueFragment instance,
            Provider<TabActionUtils> tabActionsProvider) {
        instance.tabActions = tabActionsProvider.get();
    }
}
