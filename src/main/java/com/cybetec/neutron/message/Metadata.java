package com.cybetec.neutron.message;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * Ids of a frame. The message id names this frame (the peer acks it); a response carries the
 * correlation id of the message it answers.
 */
public class Metadata {
    @SerializedName("correlation_id")
    private String correlationId;

    @SerializedName("message_id")
    private String messageId;

    public Metadata() {
        correlationId = UUID.randomUUID().toString();
        messageId = UUID.randomUUID().toString();
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getMessageId() {
        return messageId;
    }
}
