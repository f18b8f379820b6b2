/*
 * Wraps a ContainerForUsersListEntity as the response data, which callers read back through the
 * inherited getData(); the constructor passes it straight to the base.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.ContainerForUsersListEntity;

/**
 * The user's friends in an application.
 */
public class GetFriendsForApplicationResponseEntity extends BaseResponseEntity<ContainerForUsersListEntity> {

    public GetFriendsForApplicationResponseEntity(ContainerForUsersListEntity data) {
        super(data);
    }
}
