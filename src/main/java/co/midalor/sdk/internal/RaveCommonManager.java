/*
 * Handles responses from the common API: achievements and leaderboards are saved to their database
 * tables, recommended apps go to a cache, and gift content results are passed straight on. Each
 * success publishes its data with operation code -1 through the base class, and errors go to
 * publishError.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.internal.cache.RaveCommonCache;
import co.midalor.sdk.internal.dao.AchievementDao;
import co.midalor.sdk.internal.dao.LeaderboardDao;
import co.midalor.sdk.internal.net.action.v2.CommonApiController;
import co.midalor.sdk.internal.net.action.v2.ICommonApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.DeleteGiftContentResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GetGameRecommendationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GetGiftContentResponseEntity;
import co.midalor.util.logger.RaveLog;

public class RaveCommonManager
		extends RaveBaseManager<ICommonApiResponseProcessor, CommonApiController> {

	private static final String TAG = RaveCommonManager.class.getSimpleName();

	/**
	 * Created after super() has registered the processor; the processor reads it through getCache
	 * only when a response arrives.
	 */
	private RaveCommonCache cache;

	public RaveCommonCache getCache() {
		return cache;
	}

	/**
	 * Fetched from the mediator's DAO session on each call rather than held in a field.
	 */
	private AchievementDao getAchievementDao() {
		return mMediator.getDaoSession().getAchievementDao();
	}

	private LeaderboardDao getLeaderboardDao() {
		return mMediator.getDaoSession().getLeaderboardDao();
	}

	@Override
	public Class<CommonApiController> getApiController() {
		return CommonApiController.class;
	}

	@Override
	public ICommonApiResponseProcessor getResponseProcessor() {
		return new MyResponseProcessor();
	}

	protected RaveCommonManager(RaveSessionMediator mediator) {
		super(mediator);
		cache = new RaveCommonCache(mediator);
	}

	public class MyResponseProcessor implements ICommonApiResponseProcessor {

		@Override
		public void Error(ErrorEntity error) {
			RaveLog.i(TAG, "error:" + error);
			publishError(error.getError().getCode(), error.getError().getMessage());
		}

		@Override
		public void GetAchievements(GetAchievementsResponseEntity result) {
			RaveLog.d(TAG, "GetAchievements:" + result);
			// Rows are saved before the result is published, so a callback reading the table sees
			// them; matching keys are replaced in one transaction.
			getAchievementDao().insertOrReplaceInTx(result.getData());
			publishOperationResult(-1, result.getData());
		}

		@Override
		public void GetLeaderboards(GetLeaderboardsResponseEntity result) {
			RaveLog.d(TAG, "GetLeaderboards:" + result);
			// Same save-then-publish order as achievements.
			getLeaderboardDao().insertOrReplaceInTx(result.getData());
			publishOperationResult(-1, result.getData());
		}

		@Override
		public void GetGameRecommendations(GetGameRecommendationsResponseEntity result) {
			RaveLog.d(TAG, "GetGameRecommendations:" + result);
			// Apps are cached before publishing; the same list from getApplications is both cached
			// and published.
			getCache().saveApps(result.getApplications());
			publishOperationResult(-1,
					result.getApplications());
		}

		@Override
		public void GetGiftContent(GetGiftContentResponseEntity result) {
			// Gift content is published without being stored.
			publishOperationResult(-1, result.getData());
		}

		@Override
		public void DeleteGiftContent(DeleteGiftContentResponseEntity result) {
			publishOperationResult(-1, result.getData());
		}

	}

}
