/*
 * Wraps the users-list container for IMeApiResponseProcessor.GetFacebookContacts, separate from
 * GetContacts' entity, so each callback keeps its own type.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.ContainerForUsersListEntity;

/**
 * The user's Facebook contacts.
 */
public class GetFacebookContactsResponseEntity extends BaseResponseEntity<ContainerForUsersListEntity> {

    public GetFacebookContactsResponseEntity(ContainerForUsersListEntity data) {
        super(data);
    }
}
