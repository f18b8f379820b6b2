package com.cybetec.neutron.message;

import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.command.Command;

/**
 * Outgoing frame: {"address": ..., "metadata": {...}, "payload": {"command": {...}}}. The payload
 * mirrors the inbound {"payload": {"response": ...}}; a new Message gets new ids.
 */
public class Message {
    @SerializedName("address")
    private final BaseAddress address;

    @SerializedName("metadata")
    private final Metadata metadata;

    @SerializedName("payload")
    private final Payload payload;

    public Message(BaseAddress address, Command command) {
        this.address = address;
        this.metadata = Metadata.create();
        this.payload = new Payload(command);
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static class Payload {
        /**
         * Declared as the interface, so Gson writes the fields of the runtime command class.
         */
        @SerializedName("command")
        public Command command;

        public Payload(Command command) {
            this.command = command;
        }
    }
}
