/*
 * Sets the single Picasso field of VenuesListFragment from a provider, either through
 * injectMembers or through the static single-field method.
 */
package com.elvitro.cybetec.fragment.venue;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VenuesListFragment_MembersInjector implements MembersInjector<VenuesListFragment> {
    private final Provider<Picasso> mPicassoProvider;

    public VenuesListFragment_MembersInjector(Provider<Picasso> mPicassoProvider) {
        // Checked only when assertions are enabled; otherwise a null provider shows up at the
        // first injection.
        assert mPicassoProvider != null;
        this.mPicassoProvider = mPicassoProvider;
    }

    public static MembersInjector<VenuesListFragment> create(Provider<Picasso> mPicassoProvider) {
        return new VenuesListFragment_MembersInjector(mPicassoProvider);
    }

    @Override
    public void injectMembers(VenuesListFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Fetches a value from the provider on every injection rather than keeping one in this
            // injector.
            instance.mPicasso = this.mPicassoProvider.get();
        }
    }

    public static void injectMPicasso(VenuesListFragment instance, Provider<Picasso> mPicassoProvider) {
        instance.mPicasso = mPicassoProvider.get();
    }
}
