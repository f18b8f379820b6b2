package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Where posted contacts come from, with the server's name for it. The extra data is the
 * provider's access token, sent with the contacts.
 */
public enum ContactsSource {
    FACEBOOK("facebook"), GPLUS("gplus"), CONTACTS("contacts");

    private final String serverName;
    private String extraData;

    ContactsSource(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getExtraData() {
        return extraData;
    }
}
