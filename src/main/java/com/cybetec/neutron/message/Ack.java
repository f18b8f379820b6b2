/*
 * Gson writes the nested object holding the id set by the constructor; AckData is created with the
 * field, so ack is never null after construction.
 */
package com.cybetec.neutron.message;

import com.google.gson.annotations.SerializedName;

/**
 * Acknowledges a received frame: {"ack": {"message_id": ...}}.
 */
public class Ack {
    @SerializedName("ack")
    public AckData ack = new AckData();

    public Ack(String messageId) {
        ack.messageId = messageId;
    }

    public static class AckData {
        @SerializedName("message_id")
        public String messageId;
    }
}
