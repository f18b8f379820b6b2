package co.midalor.sdk.internal.net.action.v2.applications;

import co.midalor.sdk.internal.net.controllers.AbsApiController;
import co.midalor.sdk.internal.net.controllers.ManagersController;

/**
 * Controller for the applications API; its answers go to an IApplicationApiResponseProcessor.
 */
public class ApplicationApiController extends AbsApiController<IApplicationApiResponseProcessor> {

    public ApplicationApiController(ManagersController managersController) {
        super(managersController);
    }
}
