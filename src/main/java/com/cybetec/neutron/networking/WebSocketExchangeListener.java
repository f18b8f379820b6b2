/*
 * Sends queued exchanges over one websocket strictly one at a time and routes each reply back to
 * the exchange that sent it. addExchange appends to the queue, and only the head exchange's
 * message is sent; it is sent again when a socket opens. Every normal reply is acknowledged by
 * message id. When its correlation id matches the head, the head is removed, its result goes to
 * the observer and the next head is sent. A reply carrying error_code empties the queue instead.
 * Losing the socket is reported to the observer as NeutronWebsocketNotConnectedException, not
 * retried here.
 */
package com.cybetec.neutron.networking;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.ws.WebSocket;
import com.squareup.okhttp.ws.WebSocketListener;
import com.cybetec.neutron.Logger;
import com.cybetec.neutron.exceptions.NeutronWebsocketNotConnectedException;
import com.cybetec.neutron.message.Ack;
import com.cybetec.neutron.message.Metadata;
import com.cybetec.neutron.networking.exchanges.Exchange;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import okio.Buffer;
import okio.BufferedSource;

import rx.Observer;

public class WebSocketExchangeListener implements WebSocketListener {
  @SuppressWarnings("unused")
  private static final String TAG = WebSocketExchangeListener.class.getSimpleName();

  private final Observer<Object> observer;
  private final Gson gson;
  private final Logger logger;

  /**
   * The head is the exchange awaiting a reply; it stays there until a matching reply removes it or
   * clearExchanges empties the queue, including after a failed write.
   */
  private final Queue<Exchange> exchanges;

  /**
   * Shared with WebSocketCallWrapper.open, which waits on this condition until onOpen or onFailure
   * signals it.
   */
  private Lock isConnectingLock;
  private Condition isConnecting;
  private WebSocket webSocket;

  public WebSocketExchangeListener(
      Observer<Object> observer,
      Gson gson,
      Logger logger,
      Lock isConnectingLock,
      Condition isConnecting) {
    this.observer = observer;
    this.gson = gson;
    this.logger = logger;
    this.isConnectingLock = isConnectingLock;
    this.isConnecting = isConnecting;
    this.exchanges = new ConcurrentLinkedQueue<>();
  }

  /**
   * The send happens at once only when the new exchange is the head, that is when the queue was
   * empty; otherwise it waits behind earlier exchanges. The monitor is shared with reply handling
   * in onMessage, so the head cannot change between the add and the peek.
   */
  public synchronized void addExchange(Exchange exchange) {
    exchanges.add(exchange);

    if (exchanges.peek() == exchange) {
      sendNextRequest();
    }
  }

  @Override public void onOpen(WebSocket webSocket, Response response) {
    isConnectingLock.lock();
    try {
      // Keeps the first socket; only onClose or a failed write clears it.
      if (this.webSocket == null) {
        this.webSocket = webSocket;
      }
      // Exchanges queued before any socket existed, or left at the head after a failed write, are
      // sent as soon as a connection opens.
      if (exchanges.size() > 0) {
        sendNextRequest();
      }
      isConnecting.signal();
    } finally {
      isConnectingLock.unlock();
    }
  }

  @Override public void onFailure(IOException e, Response response) {
    isConnectingLock.lock();
    try {
      // Waking the opener on failure keeps open from blocking forever when the connection cannot
      // be made.
      isConnecting.signal();
    } finally {
      isConnectingLock.unlock();
    }
  }

  @Override
  public void onMessage(ResponseBody responseBody) throws IOException {
    final BufferedSource bufferedSource = responseBody.source();
    // Grabbing data to keep original for debugging
    final String data = bufferedSource.readUtf8();
    bufferedSource.close();

    // Parse the string into an object graph
    final JsonElement json = new JsonParser().parse(data);

    // getAsJsonObject throws if the message is not a JSON object. An error_code drops every
    // pending exchange, including ones not yet sent, and only logs the raw text; nothing is
    // emitted to the observer.
    if (json.getAsJsonObject().has("error_code")) {
      // error handling
      clearExchanges();
      logger.log(new RuntimeException(data));
    } else {
      // typical response handling
      final ResponseMessage response = GsonInstrumentation.fromJson(gson, json, ResponseMessage.class);
      // Every normal reply is acknowledged, even one that matches no pending exchange.
      ack(response);
      // Matching, removal and sending the next head happen under the same monitor as addExchange,
      // so a concurrent add sees a consistent head.
      synchronized (this) {
        if (matchesRequest(response)) {
          onResponse(response);
          sendNextRequest();
        }
      }
    }
  }

  @Override public void onPong(Buffer buffer) { }

  @Override
  public void onClose(int statusCode, String s) {
    webSocket = null;
    // 1000: normal closure, 1001: going away
    if (statusCode != 1000 && statusCode != 1001) {
      // Any other close code counts as abnormal and asks the observer to reconnect.
      reconnectWebSocket();
    }
  }

  public void reconnectWebSocket() {
    // Only a not-connected signal is emitted; the observer decides how to reconnect.
    observer.onNext(new NeutronWebsocketNotConnectedException());
  }

  private void sendNextRequest() {
    final Exchange next = exchanges.peek();
    if (next != null) {
      send(next.getMessage());
    }
  }

  private boolean matchesRequest(ResponseMessage response) {
    final Exchange exchange = exchanges.peek();
    // A head whose message was never built has a null correlation id and matches no reply.
    return exchange != null && response.metadata.getCorrelationId().equals(exchange.getCorrelationId());
  }

  private void onResponse(ResponseMessage response) {
    final Exchange exchange = exchanges.remove();
    final NeutronResponse result = exchange.onResponse(response);
    // When the result is null, nothing is emitted, but the exchange has already been removed.
    if (result != null) {
      observer.onNext(result);
    }
  }

  private void ack(ResponseMessage message) {
    log("Acknowledging", message);
    send(new Ack(message.metadata.getMessageId()));
  }

  public void send(Object data) {
    log("Sending", data);
    final Buffer buffer = new Buffer().writeUtf8(GsonInstrumentation.toJson(gson, data));
    // The field is read once, so an onClose that nulls it concurrently cannot cause a null
    // dereference between the check and the write.
    final WebSocket socket = webSocket;
    if (socket == null) {
      observer.onNext(new NeutronWebsocketNotConnectedException());
      return;
    }

    try {
      // Write failures are reported to the observer as not connected; the exchange stays at the head.
      // okhttp-ws 2.7 takes one writer at a time: acks (reader thread) and requests (executor) take turns.
      synchronized (this) {
        socket.sendMessage(RequestBody.create(WebSocket.TEXT, buffer.readByteString()));
      }
    } catch (IOException e) {
      // okhttp-ws takes no more writes on a socket after a failed one; dropping it lets the
      // reconnect's socket take its place in onOpen.
      webSocket = null;
      observer.onNext(new NeutronWebsocketNotConnectedException());
    } finally {
      buffer.close();
    }
  }

  public void clearExchanges() {
    exchanges.clear();
  }

  /**
   * Reflects only whether a socket is held; it turns false after onClose or a failed write.
   */
  public boolean isConnected() {
    return webSocket != null;
  }

  // Data Classes
  @SuppressWarnings("UnusedDeclaration")
  public static class ResponseMessage {
    /**
     * Gson fills these from the reply: the metadata supplies the message id for the ack and the
     * correlation id for matching.
     */
    public Metadata metadata;
    public ResponsePayload payload;
  }

  @SuppressWarnings("UnusedDeclaration")
  public static class ResponsePayload {
    /**
     * Raw payload object that each Exchange deserializes into its own response type.
     */
    public JsonObject response;
  }

  private void log(String source, Object data) {
  }
}
