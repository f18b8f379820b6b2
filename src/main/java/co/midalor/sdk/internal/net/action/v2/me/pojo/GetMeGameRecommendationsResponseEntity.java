/*
 * Carries recommended games as a ContainerForApplicationsEntity response data; callers reach the
 * list through getData().getApplications().
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ContainerForApplicationsEntity;

/**
 * Games recommended to the user.
 */
public class GetMeGameRecommendationsResponseEntity extends BaseResponseEntity<ContainerForApplicationsEntity> {

    public GetMeGameRecommendationsResponseEntity(ContainerForApplicationsEntity data) {
        super(data);
    }
}
