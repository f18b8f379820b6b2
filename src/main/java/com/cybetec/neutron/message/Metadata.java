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

    /**
     * Fresh ids for an outgoing frame. Inbound metadata is read by Gson, which leaves absent ids
     * null.
     */
    static Metadata create() {
        Metadata metadata = new Metadata();
        metadata.correlationId = UUID.randomUUID().toString();
        metadata.messageId = UUID.randomUUID().toString();
        return metadata;
    }

    private Metadata() {
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getMessageId() {
        return messageId;
    }
}
