/*
 * Opens a websocket through OkHttp and blocks the caller until the listener reports how the
 * connection attempt ended. The lock and condition created here are handed to the listener, whose
 * onOpen and onFailure signal the condition under the same lock.
 */
package com.cybetec.neutron.networking;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ws.WebSocketCall;
import com.cybetec.neutron.Logger;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import rx.Observer;

public class WebSocketCallWrapper {
  private final OkHttpClient okHttpClient;
  private final WebSocketExchangeListener webSocketExchangeListener;
  private final Lock lock = new ReentrantLock();
  private final Condition isConnected = lock.newCondition();

  public WebSocketCallWrapper(OkHttpClient okHttpClient, Observer<Object> observer, Gson gson, Logger logger) {
    this.okHttpClient = okHttpClient;
    this.webSocketExchangeListener = new WebSocketExchangeListener(observer, gson, logger, lock, isConnected);
  }

  public WebSocketExchangeListener open(final Request websocketRequest) {
    lock.lock();
    try {
      WebSocketCall.create(okHttpClient, websocketRequest).enqueue(webSocketExchangeListener);
      // The lock is taken before enqueueing, and the listener needs that lock to signal, so the
      // signal cannot slip in before this wait begins. The wait ends on failure as well as
      // success, so callers check isConnected on the returned listener.
      isConnected.awaitUninterruptibly();
    } finally {
      lock.unlock();
    }

    return webSocketExchangeListener;
  }
}
