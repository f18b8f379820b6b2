/*
 * Gson reads both keys as Base64 strings and leaves them undecoded here. Once decoded,
 * signed_public has the layout of Session's remote_signed_public field, whose first 64 bytes
 * getRemotePublicKey drops to reach the venue's key.
 */
package com.cybetec.neutron.message.response;

import com.google.gson.annotations.SerializedName;

/**
 * {"secret_init": {"keys": {"nacl_chain": <Base64 venue chain>, "signed_public": <Base64 of
 * signature(64) and venue session public key(32)>}}}
 */
public class SecretInitResponse extends ResponseDataAdapter {
    @SerializedName("secret_init")
    public SecretInitData secretInitData;

    public static class SecretInitData {
        @SerializedName("keys")
        public Keys keys;
    }

    public static class Keys {
        @SerializedName("nacl_chain")
        private String naclChain;

        @SerializedName("signed_public")
        private String signedPublic;

        public String getNaclChain() {
            return naclChain;
        }

        public String getSignedPublic() {
            return signedPublic;
        }
    }
}
