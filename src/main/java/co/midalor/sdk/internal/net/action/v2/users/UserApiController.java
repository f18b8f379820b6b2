package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.controllers.AbsApiController;
import co.midalor.sdk.internal.net.controllers.ManagersController;

/**
 * Controller for the users API; its answers go to an IUserApiResponseProcessor.
 */
public class UserApiController extends AbsApiController<IUserApiResponseProcessor> {

    public UserApiController(ManagersController managersController) {
        super(managersController);
    }
}
