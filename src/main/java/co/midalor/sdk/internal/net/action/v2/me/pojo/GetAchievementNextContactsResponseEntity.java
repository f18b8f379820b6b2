/*
 * Wraps a ContainerForUsersListEntity of contacts for
 * IMeApiResponseProcessor.GetAchievementNextContacts, reusing the users-list container from the
 * users API.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.ContainerForUsersListEntity;

/**
 * Contacts next to unlock an achievement.
 */
public class GetAchievementNextContactsResponseEntity extends BaseResponseEntity<ContainerForUsersListEntity> {

    public GetAchievementNextContactsResponseEntity(ContainerForUsersListEntity data) {
        super(data);
    }
}
