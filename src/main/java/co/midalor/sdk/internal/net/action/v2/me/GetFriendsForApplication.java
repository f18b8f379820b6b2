package co.midalor.sdk.internal.net.action.v2.me;

/**
 * The request for the user's friends in an application; passed back with its answer.
 */
public class GetFriendsForApplication {

    private final String appUuid;

    public GetFriendsForApplication(String appUuid) {
        this.appUuid = appUuid;
    }

    public String getAppUuid() {
        return appUuid;
    }
}
