/*
 * Carries the users matching a field as a list container response data.
 */
package co.midalor.sdk.internal.net.action.v2.users.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Users looked up by a field.
 */
public class GetUsersByFieldResponseEntity extends BaseResponseEntity<ContainerForUsersListEntity> {

    public GetUsersByFieldResponseEntity(ContainerForUsersListEntity data) {
        super(data);
    }
}
