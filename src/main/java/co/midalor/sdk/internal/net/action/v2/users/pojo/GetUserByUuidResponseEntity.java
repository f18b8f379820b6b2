/*
 * Carries one looked-up user, wrapped in ContainerForUserEntity, as the response data.
 */
package co.midalor.sdk.internal.net.action.v2.users.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ContainerForUserEntity;

/**
 * A user looked up by uuid.
 */
public class GetUserByUuidResponseEntity extends BaseResponseEntity<ContainerForUserEntity> {

    public GetUserByUuidResponseEntity(ContainerForUserEntity data) {
        super(data);
    }
}
