/*
 * Handles application API responses: registers a processor with the application API controller
 * that saves received gift types to the local database and forwards results and errors to the
 * operation callback through the base class.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.internal.net.action.v2.applications.ApplicationApiController;
import co.midalor.sdk.internal.net.action.v2.applications.IApplicationApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.applications.pojo.GetGiftTypesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.util.logger.RaveLog;

public class RaveApplicationManager
		extends RaveBaseManager<IApplicationApiResponseProcessor, ApplicationApiController> {

	private static final String TAG = RaveApplicationManager.class.getSimpleName();

	@Override
	public Class<ApplicationApiController> getApiController() {
		return ApplicationApiController.class;
	}

	@Override
	public IApplicationApiResponseProcessor getResponseProcessor() {
		// Called by the base constructor, which registers the new processor with the controller.
		return new MyResponseProcessor();
	}

	protected RaveApplicationManager(RaveSessionMediator mediator) {
		super(mediator);
	}

	public class MyResponseProcessor implements IApplicationApiResponseProcessor {

		@Override
		public void Error(ErrorEntity error) {
			RaveLog.d(TAG, "error:" + error);
			publishError(error.getError().getCode(), error.getError().getMessage());
		}

		@Override
		public void GetGiftTypes(GetGiftTypesResponseEntity result) {
			RaveLog.d(TAG, "GetGiftsType:" + result);

			// Saved before publishing, so a callback that reads the gift type table sees the new
			// rows; insertOrReplaceInTx writes them in one transaction, replacing rows with
			// matching keys.
			mMediator.getDaoSession().getGiftTypeDao().insertOrReplaceInTx(result.getData());
			
			publishOperationResult(-1, result);
		}

	}

}
