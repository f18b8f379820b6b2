/*
 * Carries a secret_init message made of a nacl_chain string and signed public bytes, each stored
 * exactly as the caller passes it.
 */
package com.cybetec.neutron.message.command;

import com.google.gson.annotations.SerializedName;

public class SecretInitCommand implements Command {
    @SerializedName("secret_init")
    public SecretInitCommandData secretInitData = new SecretInitCommandData();

    public SecretInitCommand(String naclChain, byte[] signedPublic) {
        secretInitData.naclChain = naclChain;
        // Only the array reference is kept, so if the caller edits the array before serialization,
        // the edited bytes are what get written.
        secretInitData.signedPublic = signedPublic;
    }

    public static class SecretInitCommandData {
        @SerializedName("nacl_chain")
        public String naclChain;

        @SerializedName("signed_public")
        public byte[] signedPublic;
    }
}
