/*
 * Callback contract for user lookups: three success methods, each receiving a typed response
 * entity, plus the Error(ErrorEntity) method it inherits for failures.
 */
package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.users.pojo.CheckUserResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.GetUserByUuidResponseEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.GetUsersByFieldResponseEntity;

/**
 * Receives the answers of UserApiController's requests.
 */
public interface IUserApiResponseProcessor extends IBaseResponseProcessor {

    /**
     * Receives one user, wrapped in ContainerForUserEntity.
     */
    void GetUsersByUuid(GetUserByUuidResponseEntity response);

    /**
     * Receives the users matching a field, as a list container.
     */
    void GetUsersByField(GetUsersByFieldResponseEntity response);

    /**
     * Receives the users a check returned.
     */
    void CheckUser(CheckUserResponseEntity response);
}
