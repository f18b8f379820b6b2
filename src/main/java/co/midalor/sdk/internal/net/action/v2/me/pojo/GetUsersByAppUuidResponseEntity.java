/*
 * Carries an application's users as a ContainerForUsersListEntity response data, reached through
 * getData().getUsers().
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.ContainerForUsersListEntity;

/**
 * The users of an application.
 */
public class GetUsersByAppUuidResponseEntity extends BaseResponseEntity<ContainerForUsersListEntity> {

    public GetUsersByAppUuidResponseEntity(ContainerForUsersListEntity data) {
        super(data);
    }
}
