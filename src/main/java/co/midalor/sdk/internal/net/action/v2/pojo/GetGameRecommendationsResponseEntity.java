/*
 * Carries recommended games in a ContainerForApplicationsEntity and adds a shortcut to its list.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import co.midalor.sdk.internal.dao.Application;

import java.util.List;

/**
 * Games recommended by the application.
 */
public class GetGameRecommendationsResponseEntity extends BaseResponseEntity<ContainerForApplicationsEntity> {

    public GetGameRecommendationsResponseEntity(ContainerForApplicationsEntity data) {
        super(data);
    }

    /**
     * Throws NullPointerException when the data was set to null.
     */
    public List<Application> getApplications() {
        return getData().getApplications();
    }
}
