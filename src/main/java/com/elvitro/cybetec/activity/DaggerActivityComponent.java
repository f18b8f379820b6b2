/*
 * Fills fragment fields for one activity. initialize wraps each application-component accessor in
 * a Provider, builds the TabActionUtils and repository factories from those providers, and passes
 * them to one members injector per fragment type. Each inject overload delegates to its injector.
 * All wiring happens once, at construction, and build refuses to run without an application
 * component.
 */
package com.elvitro.cybetec.activity;

import android.content.Context;

import com.elvitro.cybetec.application.ApplicationComponent;
import com.elvitro.cybetec.fragment.payment.PaymentFragment;
import com.elvitro.cybetec.fragment.payment.PaymentFragment_MembersInjector;
import com.elvitro.cybetec.fragment.qa.QAFragment;
import com.elvitro.cybetec.fragment.qa.QAFragment_MembersInjector;
import com.elvitro.cybetec.fragment.tab.AwesomeRewardsFragment;
import com.elvitro.cybetec.fragment.tab.AwesomeRewardsFragment_MembersInjector;
import com.elvitro.cybetec.fragment.venue.VenueFragment;
import com.elvitro.cybetec.fragment.venue.VenueFragment_MembersInjector;
import com.elvitro.cybetec.fragment.venue.VenuesListFragment;
import com.elvitro.cybetec.fragment.venue.VenuesListFragment_MembersInjector;
import com.elvitro.cybetec.util.OpenTabPaymentSourceIDRepository;
import com.elvitro.cybetec.util.OpenTabPaymentSourceIDRepository_Factory;
import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.elvitro.tabbedoutsdk.util.tab.TabActionUtils;
import com.elvitro.tabbedoutsdk.util.tab.TabActionUtils_Factory;
import com.squareup.picasso.Picasso;
import com.cybetec.neutron.Neutron;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Activity-scoped graph over the application component: its providers read the application's
 * singletons, and TabActionUtils and OpenTabPaymentSourceIDRepository are built anew for each
 * injection.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * The four providers backed by the application call the component's accessor on every get(), so
   * they return whatever that accessor returns at that moment.
   */
  private Provider<Picasso> picassoProvider;

  private Provider<Neutron> neutronProvider;

  private Provider<TabManager> tabManagerProvider;

  private Provider<Context> contextProvider;

  /**
   * It is built from neutronProvider and tabManagerProvider, and both the payment and venue
   * injectors share it.
   */
  private Provider<TabActionUtils> tabActionUtilsProvider;

  private Provider<OpenTabPaymentSourceIDRepository> openTabPaymentSourceIDRepositoryProvider;

  /**
   * Each of these injectors is created in initialize and is used only by its matching inject
   * overload.
   */
  private MembersInjector<QAFragment> qAFragmentMembersInjector;

  private MembersInjector<PaymentFragment> paymentFragmentMembersInjector;

  private MembersInjector<VenuesListFragment> venuesListFragmentMembersInjector;

  private MembersInjector<VenueFragment> venueFragmentMembersInjector;

  private MembersInjector<AwesomeRewardsFragment> awesomeRewardsFragmentMembersInjector;

  private DaggerActivityComponent(Builder builder) {
    // The assert runs only when assertions are enabled; build() already rejects a builder with no
    // application component.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: the application-backed providers must be assigned before the factories and
   * injectors that take them. create receives each field's value as it is at that moment, so
   * moving a line up would pass null.
   */
  private void initialize(final Builder builder) {
    // The anonymous providers below capture this value, so it has to be final.
    final ApplicationComponent applicationComponent = builder.applicationComponent;

    this.picassoProvider = new Provider<Picasso>() {
      @Override
      public Picasso get() {
        // If the application component returns null, checkNotNull throws NullPointerException with
        // this message, so the null never reaches an injected field.
        return Preconditions.checkNotNull(applicationComponent.picasso(),
            "Cannot return null from a non-@Nullable component method");
      }
    };

    this.neutronProvider = new Provider<Neutron>() {
      @Override
      public Neutron get() {
        return Preconditions.checkNotNull(applicationComponent.neutron(),
            "Cannot return null from a non-@Nullable component method");
      }
    };

    this.tabManagerProvider = new Provider<TabManager>() {
      @Override
      public TabManager get() {
        return Preconditions.checkNotNull(applicationComponent.tabManager(),
            "Cannot return null from a non-@Nullable component method");
      }
    };

    this.contextProvider = new Provider<Context>() {
      @Override
      public Context get() {
        return Preconditions.checkNotNull(applicationComponent.context(),
            "Cannot return null from a non-@Nullable component method");
      }
    };

    // It receives the two providers themselves, not the objects they supply.
    this.tabActionUtilsProvider = TabActionUtils_Factory.create(neutronProvider, tabManagerProvider);

    this.openTabPaymentSourceIDRepositoryProvider =
        OpenTabPaymentSourceIDRepository_Factory.create(contextProvider);

    this.qAFragmentMembersInjector = QAFragment_MembersInjector.create(neutronProvider);

    // The arguments must follow the injector's create signature: Picasso, then the repository
    // provider, then TabActionUtils.
    this.paymentFragmentMembersInjector =
        PaymentFragment_MembersInjector.create(
            picassoProvider, openTabPaymentSourceIDRepositoryProvider, tabActionUtilsProvider);

    this.venuesListFragmentMembersInjector = VenuesListFragment_MembersInjector.create(picassoProvider);

    this.venueFragmentMembersInjector =
        VenueFragment_MembersInjector.create(picassoProvider, neutronProvider, tabActionUtilsProvider);

    this.awesomeRewardsFragmentMembersInjector =
        AwesomeRewardsFragment_MembersInjector.create(picassoProvider);
  }

  @Override
  public void inject(QAFragment qaFragment) {
    qAFragmentMembersInjector.injectMembers(qaFragment);
  }

  @Override
  public void inject(PaymentFragment paymentFragment) {
    paymentFragmentMembersInjector.injectMembers(paymentFragment);
  }

  @Override
  public void inject(VenuesListFragment venuesListFragment) {
    venuesListFragmentMembersInjector.injectMembers(venuesListFragment);
  }

  @Override
  public void inject(VenueFragment venueFragment) {
    venueFragmentMembersInjector.injectMembers(venueFragment);
  }

  @Override
  public void inject(AwesomeRewardsFragment awesomeRewardsFragment) {
    awesomeRewardsFragmentMembersInjector.injectMembers(awesomeRewardsFragment);
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {}

    public ActivityComponent build() {
      // Without the application component none of the providers could work, so build fails here
      // instead of at the first get().
      if (applicationComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // Null is rejected here, so build() sees null only if this setter was never called.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
