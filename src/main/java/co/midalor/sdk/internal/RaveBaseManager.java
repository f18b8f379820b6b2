/*
 * Base for managers that pair an API controller class with a response processor. The constructor
 * looks up the controller through the session mediator and registers the processor on it; later
 * calls route operation callbacks, results and errors to the controller, looked up again by class
 * on each call.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

abstract class RaveBaseManager<E extends IBaseResponseProcessor, T extends AbsApiController<E>>
		implements IOperationManager {

	private static final String TAG = RaveBaseManager.class.getSimpleName();

	protected RaveSessionMediator mMediator;

	/**
	 * getApiController and getResponseProcessor run here, before subclass fields are initialized,
	 * so they must not depend on subclass state.
	 */
	protected RaveBaseManager(RaveSessionMediator mediator) {
		mMediator = mediator;

		mMediator.getApiController(getApiController()).setResultProcessor(getResponseProcessor());
	}

	public abstract Class<T> getApiController();

	public abstract E getResponseProcessor();

	public void setOperationCallback(IOperationCallback operationCallback) {
		mMediator.getApiController(getApiController()).setOperationCallback(operationCallback);
	}

	public void publishOperationResult(int operationCode, Object resultObj) {
		mMediator.getApiController(getApiController()).publishOperationResult(operationCode, resultObj);
	}

	public void publishError(int errorCode, String msg) {
		// After publishing, code 205 also calls invalidSID on the authentication manager, which
		// must be a RaveCoreAuthentication for the cast to succeed.
		mMediator.getApiController(getApiController()).publishError(errorCode, msg);

		// 205: the session is no longer valid
		if (errorCode == 205) {
			((RaveCoreAuthentication) MidaLor.authenticationManager).invalidSID(null);
		}
	}

}
