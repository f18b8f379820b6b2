/*
 * Sets the Picasso field of an `AwesomeRewardsFragment` from a provider. `create` wraps the
 * constructor. `injectMembers` rejects a null fragment with a `NullPointerException`, while the
 * static `injectMPicasso` performs the same assignment without that check.
 */
package com.elvitro.cybetec.fragment.tab;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AwesomeRewardsFragment_MembersInjector implements MembersInjector<AwesomeRewardsFragment> {

  private final Provider<Picasso> mPicassoProvider;

  public AwesomeRewardsFragment_MembersInjector(Provider<Picasso> mPicassoProvider) {

    assert mPicassoProvider != null;
    this.mPicassoProvider = mPicassoProvider;
  }

  public static MembersInjector<AwesomeRewardsFragment> create(Provider<Picasso> mPicassoProvider) {

    return new AwesomeRewardsFragment_MembersInjector(mPicassoProvider);
  }

  @Override
  public void injectMembers(AwesomeRewardsFragment instance) {

    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on each injection, so whether fragments share one Picasso depends on
    // the provider.
    instance.mPicasso = mPicassoProvider.get();
  }

  public static void injectMPicasso(AwesomeRewardsFragment instance, Provider<Picasso> mPicassoProvider) {

    instance.mPicasso = mPicassoProvider.get();
  }
}
