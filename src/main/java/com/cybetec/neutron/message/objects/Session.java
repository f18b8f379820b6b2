package com.cybetec.neutron.message.objects;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Keys agreed with a venue by SecretInit, stored as JSON by SessionStore.
 */
public class Session {
    private static final int SIGNATURE_SIZE = 64;

    /**
     * The venue's 64-byte signature followed by its 32-byte session public key.
     */
    @SerializedName("remote_signed_public")
    private byte[] remoteSignedPublic;

    @SerializedName("local_private_key")
    private byte[] localPrivateKey;

    @SerializedName("remote_chain")
    private String remoteChain;

    @SerializedName("tab_id")
    private String tabId;

    @SerializedName("venue_id")
    private String venueId;

    public Session(byte[] remoteSignedPublic, byte[] localPrivateKey, String remoteChain, String tabId, String venueId) {
        this.remoteSignedPublic = remoteSignedPublic;
        this.localPrivateKey = localPrivateKey;
        this.remoteChain = remoteChain;
        this.tabId = tabId;
        this.venueId = venueId;
    }

    /**
     * The venue's session public key, without the signature in front of it.
     */
    public byte[] getRemotePublicKey() {
        return Arrays.copyOfRange(remoteSignedPublic, SIGNATURE_SIZE, remoteSignedPublic.length);
    }

    public byte[] getLocalPrivateKey() {
        return localPrivateKey;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }
}
