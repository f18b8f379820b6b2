/*
 * Wraps the users-list container for IMeApiResponseProcessor.GetContacts; the Facebook contacts
 * answer uses the same container type.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.ContainerForUsersListEntity;

/**
 * The user's contacts.
 */
public class GetContactsResponseEntity extends BaseResponseEntity<ContainerForUsersListEntity> {

    public GetContactsResponseEntity(ContainerForUsersListEntity data) {
        super(data);
    }
}
