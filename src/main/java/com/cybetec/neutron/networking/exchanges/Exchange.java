/*
 * Base for one request/reply round trip: a subclass builds the outgoing Message and turns a
 * successful typed payload into a result. onResponse deserializes the raw reply payload into the
 * subclass's PayloadT. It wraps either the handled result or a NeutronError in a NeutronResponse
 * tagged with this exchange's correlation id. The message is built lazily, once, and then reused.
 */
package com.cybetec.neutron.networking.exchanges;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.cybetec.neutron.R;
import com.cybetec.neutron.message.Message;
import com.cybetec.neutron.message.response.ResponseDataAdapter;
import com.cybetec.neutron.networking.NeutronError;
import com.cybetec.neutron.networking.NeutronResponse;
import com.cybetec.neutron.networking.WebSocketExchangeListener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class Exchange<PayloadT extends ResponseDataAdapter, ResponseT> {
  protected final Gson gson;
  private final Type type;
  private final Context context;
  private Message message;

  public Exchange(Context context, Gson gson) {
    this.context = context;
    this.gson = gson;

    // PayloadT is read from the direct generic superclass, so each concrete exchange must extend
    // Exchange with explicit type arguments. A raw subclass, or a subclass of a concrete exchange,
    // sees a plain Class here and throws.
    final Type superclass = getClass().getGenericSuperclass();
    if (superclass instanceof Class) {
      throw new RuntimeException("Missing PayloadT type parameter.");
    }
    type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
  }

  public NeutronResponse onResponse(WebSocketExchangeListener.ResponseMessage response) {
    final JsonObject payload = response.payload.response;
    final PayloadT payloadResponse = GsonInstrumentation.fromJson(gson, payload, type);
    // Any non-zero code becomes an error without calling handleOnResponse. For example, code 102
    // on a PayTabExchange yields a NeutronError carrying the card-declined text.
    return payloadResponse.getResponseCode() != 0
      ? createError(response, payloadResponse)
      : new NeutronResponse(getMessage().getMetadata().getCorrelationId(), handleOnResponse(payloadResponse));
  }

  protected abstract ResponseT handleOnResponse(PayloadT payloadResponse);
  protected abstract Message createMessage();

  private NeutronResponse createError(WebSocketExchangeListener.ResponseMessage response, PayloadT payloadResponse) {
    final int resId = getErrorMessage(payloadResponse);
    final String errorMessage = context.getString(resId);
    return new NeutronResponse(getMessage().getMetadata().getCorrelationId(),
        new NeutronError(response.payload.response.toString(), payloadResponse.getResponseData(), errorMessage));
  }

  /** override to handle custom errors */
  protected int getErrorMessage(ResponseDataAdapter responseData) {
    // Default text for any code that a subclass does not map.
    return R.string.connectivity_issues;
  }

  public Message getMessage() {
    // Lazy creation means createMessage runs at most once, so key generation or session lookups
    // inside it happen only on first use.
    if (message == null) {
      message = createMessage();
    }
    return message;
  }

  public String getCorrelationId() {
    // Returns null until getMessage has run; it never builds the message itself.
    return message != null ? message.getMetadata().getCorrelationId() : null;
  }
}
