/*
 * Holds the applications list of an answer; the recommendation response entities use it as their
 * data.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import co.midalor.sdk.internal.dao.Application;

import java.util.List;

/**
 * Data of an answer carrying applications: {"applications": [...]}.
 */
public class ContainerForApplicationsEntity {

    /**
     * Stored as given and never copied, so the getter returns the caller's list itself.
     */
    private final List<Application> applications;

    public ContainerForApplicationsEntity(List<Application> applications) {
        this.applications = applications;
    }

    public List<Application> getApplications() {
        return applications;
    }
}
