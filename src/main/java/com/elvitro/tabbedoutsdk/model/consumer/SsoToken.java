package com.elvitro.tabbedoutsdk.model.consumer;

/**
 * An access token from a single sign-on provider, used instead of a password.
 */
public class SsoToken {

    public enum Provider {
        Google,
        Facebook
    }

    private Provider mProvider;
    private String mToken;

    public Provider getProvider() {
        return mProvider;
    }

    public void setProvider(Provider provider) {
        mProvider = provider;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
