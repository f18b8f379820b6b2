package co.midalor.sdk.internal.net.action.v2.pojo;

import co.midalor.sdk.internal.dao.User;

/**
 * Data of an answer carrying one user: {"user": {...}}.
 */
public class ContainerForUserEntity {

    private final User user;

    public ContainerForUserEntity(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
