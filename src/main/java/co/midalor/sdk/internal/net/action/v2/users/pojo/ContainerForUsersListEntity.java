/*
 * Holds the users list of an answer for the response entities that carry several users.
 */
package co.midalor.sdk.internal.net.action.v2.users.pojo;

import co.midalor.sdk.internal.dao.User;

import java.util.List;

/**
 * Data of an answer carrying users: {"users": [...]}.
 */
public class ContainerForUsersListEntity {

    /**
     * Kept as the caller's reference; getUsers returns the same list, including null.
     */
    private final List<User> users;

    public ContainerForUsersListEntity(List<User> users) {
        this.users = users;
    }

    public List<User> getUsers() {
        return users;
    }
}
