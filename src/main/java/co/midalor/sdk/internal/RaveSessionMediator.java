/*
 * Holds shared session state for the SDK's managers: a DAO session, an Android context, the
 * application configuration and the ManagersController used to find API controllers. Each field
 * stays null until its setter is called, so callers must set them before reading.
 */
package co.midalor.sdk.internal;

import android.content.Context;

import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.net.controllers.ManagersController;

/*
 * This class is supposed to aggregate different managers functionality and
 * provide an "access to it"
 */
public class RaveSessionMediator {
	private DaoSession mDaoSession;
	private Context mContext;
	private ManagersController mManagerController;
	private RaveApplicationConfiguration mAppConfig;

	// ///////////////////////////
	// Getters
	// ///////////////////////////
	public ManagersController getManagerController() {
		return mManagerController;
	}

	public void setManagersController(ManagersController mgrController) {
		mManagerController = mgrController;
	}

	// Here is the locator itself
	public <T> T getApiController(final Class<T> apiController) {
		// Returns null instead of throwing when no ManagersController has been set; otherwise it
		// hands the lookup by class to that controller.
		return mManagerController != null ? mManagerController
				.getController(apiController) : null;
	}

	public Context getContext() {
		return mContext;
	}

	public DaoSession getDaoSession() {
		return mDaoSession;
	}

	// ///////////////////////////
	// Setters
	// ///////////////////////////
	public void setContext(Context inContext) {
		mContext = inContext;
	}

	public void setDaoSession(DaoSession inSession) {
		mDaoSession = inSession;
	}

	public void setApplicationConfig(RaveApplicationConfiguration appConf) {
		this.mAppConfig = appConf;
	}

	public RaveApplicationConfiguration getApplicationConfig() {
		return mAppConfig;
	}

}
