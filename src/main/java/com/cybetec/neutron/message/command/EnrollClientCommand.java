/*
 * Wraps a client's public verify key for enrollment, which Gson emits as an enroll_client object
 * holding the key's raw bytes under nacl_verify.
 */
package com.cybetec.neutron.message.command;

import com.google.gson.annotations.SerializedName;

import org.abstractj.kalium.keys.VerifyKey;

public class EnrollClientCommand implements Command {
    @SerializedName("enroll_client")
    public EnrollClientCommandData enrollClientData = new EnrollClientCommandData();

    public EnrollClientCommand(VerifyKey verifyKey) {
        enrollClientData.naclVerifyEncoded = verifyKey.toBytes();
    }

    public static class EnrollClientCommandData {
        @SerializedName("nacl_verify")
        public byte[] naclVerifyEncoded;
    }
}
