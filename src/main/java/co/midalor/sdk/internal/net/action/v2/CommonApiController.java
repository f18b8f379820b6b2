package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.controllers.AbsApiController;
import co.midalor.sdk.internal.net.controllers.ManagersController;

/**
 * Controller for the common API; its answers go to an ICommonApiResponseProcessor.
 */
public class CommonApiController extends AbsApiController<ICommonApiResponseProcessor> {

    public CommonApiController(ManagersController managersController) {
        super(managersController);
    }
}
