/*
 * Carries the users a check returned as a ContainerForUsersListEntity response data.
 */
package co.midalor.sdk.internal.net.action.v2.users.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Users matching a check.
 */
public class CheckUserResponseEntity extends BaseResponseEntity<ContainerForUsersListEntity> {

    public CheckUserResponseEntity(ContainerForUsersListEntity data) {
        super(data);
    }
}
