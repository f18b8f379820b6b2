package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ContainerForUserEntity;

/**
 * Answer to a change of the current user (PUT /me, profile image upload).
 */
public class PutMeResponseEntity extends BaseResponseEntity<ContainerForUserEntity> {

    public PutMeResponseEntity(ContainerForUserEntity data) {
        super(data);
    }
}
