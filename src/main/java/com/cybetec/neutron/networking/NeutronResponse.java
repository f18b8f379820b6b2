package com.cybetec.neutron.networking;

/**
 * An exchange's outcome, tagged with the correlation id of the message it answers. The data is
 * either the exchange's result or a NeutronError.
 */
public class NeutronResponse {
  private final String correlationId;
  private final Object data;

  public NeutronResponse(String correlationId, Object data) {
    this.correlationId = correlationId;
    this.data = data;
  }

  public String getCorrelationId() {
    return correlationId;
  }

  public boolean isError() {
    return data instanceof NeutronError;
  }

  public NeutronError asNeutronError() {
    return (NeutronError) data;
  }

  public Object getData() {
    return data;
  }
}
