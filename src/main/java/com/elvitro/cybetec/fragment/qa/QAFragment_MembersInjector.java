/*
 * Assigns QAFragment's neutron field from a Neutron provider, either through injectMembers on an
 * instance or through the static injectNeutron helper, each taking a value from the provider's
 * get().
 */
package com.elvitro.cybetec.fragment.qa;

import com.cybetec.neutron.Neutron;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class QAFragment_MembersInjector implements MembersInjector<QAFragment> {
  private final Provider<Neutron> neutronProvider;

  public QAFragment_MembersInjector(Provider<Neutron> neutronProvider) {  
    // The assert runs only when assertions are enabled; otherwise a null provider fails later, at
    // get().
    assert neutronProvider != null;
    this.neutronProvider = neutronProvider;
  }

  public static MembersInjector<QAFragment> create(Provider<Neutron> neutronProvider) {    
    return new QAFragment_MembersInjector(neutronProvider);
  }

  @Override
  public void injectMembers(QAFragment instance) {    
    // A null fragment is rejected before the provider is used; injectNeutron does not make this
    // check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    instance.neutron = neutronProvider.get();
  }

  public static void injectNeutron(QAFragment instance, Provider<Neutron> neutronProvider) {    
    instance.neutron = neutronProvider.get();
  }
}
