/*
 * A Dagger factory that builds OpenTabPaymentSourceIDRepository from an injected Context provider.
 * create is the static entry point, and get builds a new repository on every call.
 */
package com.elvitro.cybetec.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OpenTabPaymentSourceIDRepository_Factory 
    implements Factory<OpenTabPaymentSourceIDRepository> {
  private final Provider<Context> contextProvider;  

  public OpenTabPaymentSourceIDRepository_Factory(Provider<Context> contextProvider) {  
    // This check runs only when JVM assertions are enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public OpenTabPaymentSourceIDRepository get() {  
    return new OpenTabPaymentSourceIDRepository(contextProvider.get());
  }

  public static Factory<OpenTabPaymentSourceIDRepository> create(
      Provider<Context> contextProvider) {  
    return new OpenTabPaymentSourceIDRepository_Factory(contextProvider);
  }
}
