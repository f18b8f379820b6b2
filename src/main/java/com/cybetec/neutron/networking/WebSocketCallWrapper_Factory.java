/*
 * Implements Dagger's Factory: each get call builds a new WebSocketCallWrapper, pulling all four
 * dependencies from their providers at that moment, so wrappers share whatever instances those
 * providers return.
 */
package com.cybetec.neutron.networking;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.cybetec.neutron.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Observer;

public final class WebSocketCallWrapper_Factory implements Factory<WebSocketCallWrapper> {
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Observer<Object>> observerProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<Logger> loggerProvider;

  public WebSocketCallWrapper_Factory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Observer<Object>> observerProvider, Provider<Gson> gsonProvider, Provider<Logger> loggerProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and throws later, when get calls it.
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert observerProvider != null;
    this.observerProvider = observerProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override public WebSocketCallWrapper get() {  
    return new WebSocketCallWrapper(okHttpClientProvider.get(), observerProvider.get(), gsonProvider.get(), loggerProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor but returns the result typed as the
   * Factory interface.
   */
  public static Factory<WebSocketCallWrapper> create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Observer<Object>> observerProvider, Provider<Gson> gsonProvider, Provider<Logger> loggerProvider) {  
    return new WebSocketCallWrapper_Factory(okHttpClientProvider, observerProvider, gsonProvider, loggerProvider);
  }
}
