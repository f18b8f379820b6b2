/*
 * Carries the current user, wrapped in a ContainerForUserEntity, as the response data.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ContainerForUserEntity;

/**
 * Answer to GET /me.
 */
public class GetMeResponseEntity extends BaseResponseEntity<ContainerForUserEntity> {

    public GetMeResponseEntity(ContainerForUserEntity data) {
        super(data);
    }
}
