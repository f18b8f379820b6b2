/*
 * Injects the fields of a PaymentFragment from three providers given at construction. The Picasso,
 * payment-source repository and TabActionUtils providers are stored once, and each injectMembers
 * call pulls one value from each of them. Whether the values are shared or new depends on how
 * those providers are scoped.
 */
package com.elvitro.cybetec.fragment.payment;

import com.elvitro.cybetec.util.OpenTabPaymentSourceIDRepository;
import com.elvitro.tabbedoutsdk.util.tab.TabActionUtils;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the fragment's Picasso, payment-source repository and tab actions from their providers.
 */
public final class PaymentFragment_MembersInjector implements MembersInjector<PaymentFragment> {
  private final Provider<Picasso> mPicassoProvider;
  private final Provider<OpenTabPaymentSourceIDRepository> openTabPaymentSourceIDRepositoryProvider;
  private final Provider<TabActionUtils> tabActionUtilsProvider;

  public PaymentFragment_MembersInjector(Provider<Picasso> mPicassoProvider,
      Provider<OpenTabPaymentSourceIDRepository> openTabPaymentSourceIDRepositoryProvider,
      Provider<TabActionUtils> tabActionUtilsProvider) {
    // These assertions run only when assertions are enabled; without them a null provider is
    // stored and fails on injectMembers.
    assert mPicassoProvider != null;
    this.mPicassoProvider = mPicassoProvider;
    assert openTabPaymentSourceIDRepositoryProvider != null;
    this.openTabPaymentSourceIDRepositoryProvider = openTabPaymentSourceIDRepositoryProvider;
    assert tabActionUtilsProvider != null;
    this.tabActionUtilsProvider = tabActionUtilsProvider;
  }

  public static MembersInjector<PaymentFragment> create(Provider<Picasso> mPicassoProvider,
      Provider<OpenTabPaymentSourceIDRepository> openTabPaymentSourceIDRepositoryProvider,
      Provider<TabActionUtils> tabActionUtilsProvider) {
    return new PaymentFragment_MembersInjector(mPicassoProvider,
        openTabPaymentSourceIDRepositoryProvider, tabActionUtilsProvider);
  }

  /**
   * The fragment's fields are written directly, so they must not be private. This call must run
   * before the fragment uses them.
   */
  @Override
  public void injectMembers(PaymentFragment instance) {
    // A null fragment is rejected before any provider is called, so no values are created for
    // nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider's get() is called once per injection. An unscoped provider therefore gives
    // each fragment its own instance, and a cached one gives the shared instance.
    instance.mPicasso = mPicassoProvider.get();
    instance.openTabPaymentSourceIDRepository = openTabPaymentSourceIDRepositoryProvider.get();
    instance.tabActionUtils = tabActionUtilsProvider.get();
  }
}
