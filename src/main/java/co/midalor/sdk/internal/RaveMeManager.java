/*
 * Sends the current user's profile, contact and social-post requests through the MeApiController
 * found via the session mediator, and turns the matching API replies into cached data and
 * published results. Public methods only start requests. Each reply arrives later in a
 * MyResponseProcessor callback. For leaderboards, achievements, friends, contacts, apps, gifts and
 * gift requests, that callback first writes the data into the RaveMeCache and then publishes it.
 * Errors go through publishError, and Facebook errors may log the user out first. Facebook and
 * Google+ tokens are read from the authentication manager at request time.
 */
package co.midalor.sdk.internal;

import android.os.Bundle;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.GetFriendsForApplication;
import co.midalor.sdk.internal.net.action.v2.me.IMeApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.me.MeApiController;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookErrorEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementNextContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetActivitiesByQueryResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetFacebookContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetFriendsForApplicationResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftRequestsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsCountResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetIdentitiesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetMeGameRecommendationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetMeResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetNextAchievementResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetUsersByAppUuidResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostMeFacebookContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.RequestGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftExternalResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

import java.util.Arrays;
import java.util.List;

public class RaveMeManager extends RaveBaseManager<IMeApiResponseProcessor, MeApiController> {

	// Property
	private static final String TAG = RaveMeManager.class.getSimpleName();
	/**
	 * Built once in the constructor from the same mediator and exposed through getCache; the
	 * response callbacks below write into it before publishing.
	 */
	private RaveMeCache cache;

	// *********************
	// Public Accessors
	// *********************
	public RaveMeCache getCache() {
		return cache;
	}

	// **********************
	// Constructor
	// **********************
	public RaveMeManager(RaveSessionMediator mediator) {
		super(mediator);
		cache = new RaveMeCache(mediator);
	}

	// ******************
	// Public Methods
	// ******************
	public void getMe() {
		// Only starts the request; the user arrives later in MyResponseProcessor.GetMe. The
		// mediator returns null from getApiController until a ManagersController is set on it, so
		// one must be set before any public method here runs.
		mMediator.getApiController(MeApiController.class).getMe();
	}

	public void postFbBrag(String inMessage) {
		// The token is looked up at call time under the provider key "Facebook", the same key
		// prepareContactsSource uses for the FACEBOOK source.
		String token = MidaLor.authenticationManager
				.getCurrentTokenFrom("Facebook");
		mMediator.getApiController(MeApiController.class).postFbBrag(token,
				inMessage);
	}

	public void postContacts(ContactsSource inSource,
			ContactsPostField inField, List<String> InContactList) {
		// Must run before the request is built, because it stores the provider token on the source
		// that is handed to postContacts below.
		prepareContactsSource(inSource);
		mMediator
				.getApiController(MeApiController.class)
				.postContacts(
						RaveSettings.get(RaveSettings.General.ApplicationID),
						inSource,
						inField,
						InContactList
						);
	}

	public void postFacebookMessageWithImage(String inMessage,
			String inImagePath) {
		// Same inline Facebook token lookup as postFbBrag; the reply comes back through
		// PostFacebookMessageWithMedia.
		mMediator.getApiController(MeApiController.class)
				.postFacebookMessageWithMedia(
						MidaLor.authenticationManager
								.getCurrentTokenFrom("Facebook"), inMessage,
						inImagePath);
	}

	public void postProfileImage(String inImagePath) {
		mMediator.getApiController(MeApiController.class).postProfileImage(
				inImagePath);
	}

	@Override
	public Class<MeApiController> getApiController() {
		return MeApiController.class;
	}

	@Override
	public IMeApiResponseProcessor getResponseProcessor() {

		// A new processor is created on each call; it keeps no fields of its own and reaches the
		// cache and publish methods through this manager.
		return new MyResponseProcessor();
	}

	/**
	 * FACEBOOK takes the "Facebook" token and GPLUS the "Google+" token; any other source is
	 * passed on unchanged.
	 */
	private void prepareContactsSource(ContactsSource source) {
		switch (source) {
		case FACEBOOK:
			source.setExtraData(MidaLor.authenticationManager
					.getCurrentTokenFrom("Facebook"));
			break;
		case GPLUS:
			source.setExtraData(MidaLor.authenticationManager
					.getCurrentTokenFrom("Google+"));
			break;
		default: // Do nothing
			break;
		}
	}

	/**
	 * Non-static inner class so each callback can write to this manager's cache. Every success
	 * callback publishes with -1 as its first argument. Most publish getData() or a part of it,
	 * while DeleteAchievement, DeleteContact, PostGiftContent, PostFacebookToken and
	 * GetNextAchievement publish the whole response entity.
	 */
	public class MyResponseProcessor implements IMeApiResponseProcessor {
		@Override
		public void Error(ErrorEntity errorEntity) {
			// The Facebook logout check runs first; then every error, Facebook or not, is
			// published with its code and message.
			if (errorEntity instanceof FacebookErrorEntity) {
				handleFacebookError(errorEntity);
			}
			publishError(errorEntity.getError().getCode(), errorEntity
					.getError().getMessage());
		}

		@Override
		public void GetMe(GetMeResponseEntity getMeResponseEntity) {
			// Publishes only the User, not the rest of the response data; PutMe and
			// PostMeProfileImageUpload do the same.
			User user = getMeResponseEntity.getData().getUser();
			publishOperationResult(-1, user);
		}

		@Override
		public void PutMe(PutMeResponseEntity responseEntity) {
			User user = responseEntity.getData().getUser();
			publishOperationResult(-1, user);
		}

		@Override
		public void GetAchievements(
				GetAchievementsResponseEntity getAchievementsResponseEntity) {
			// Passes true here, while GetNextAchievement passes false when saving its single
			// achievement.
			cache.saveAchievements(getAchievementsResponseEntity.getData(),
					true);
			publishOperationResult(-1,
					getAchievementsResponseEntity.getData());
		}

		@Override
		public void DeleteAchievement(BaseResponseEntity responseEntity) {
			publishOperationResult(-1, responseEntity);
		}

		@Override
		public void GetLeaderboards(GetLeaderboardsResponseEntity response) {
			cache.saveLeaderboards(response.getData());
			publishOperationResult(-1, response.getData());
		}

		@Override
		public void GetLeaderboard(GetLeaderboardResponseEntity response) {
			cache.saveLeaderboard(response.getData().getLeaderboard());
			publishOperationResult(-1, response.getData()
					.getLeaderboard());
		}

		@Override
		public void GetLeaderboardScores(
				GetLeaderboardScoresResponseEntity response, Bundle extraData) {
			// The request parameters come back in the Bundle under "ACTION_PARAM" and are handed
			// to the cache together with the whole response, while only the scores are published.
			Object requestParams = extraData
					.get("ACTION_PARAM");
			cache.saveLeaderboardView(response, requestParams);
			publishOperationResult(-1, response.getData()
					.getScores());
		}

		@Override
		public void PostFacebookToken(FacebookResponseEntity response) {
			publishOperationResult(-1, response);

		}

		@Override
		public void GetNextAchievement(GetNextAchievementResponseEntity response) {
			// The single achievement is wrapped in a one-element list so the same saveAchievements
			// used by GetAchievements can store it.
			cache.saveAchievements(Arrays.asList(response.getData()), false);
			publishOperationResult(-1, response);
		}

		@Override
		public void GetActivities(GetActivitiesByQueryResponseEntity response) {
			publishOperationResult(-1, response.getData());

		}

		@Override
		public void GetAchievementNextContacts(
				GetAchievementNextContactsResponseEntity response) {
			publishOperationResult(-1, response.getData());

		}

		@Override
		public void GetFriendsForApplication(GetFriendsForApplicationResponseEntity response, Bundle extraData) {
			// Expects the Bundle to hold the originating GetFriendsForApplication action under
			// "ACTION_PARAM". Any other object there makes the cast throw ClassCastException. The
			// friends are cached under that action's app UUID.
			Object action = extraData.get("ACTION_PARAM");
			String appUUID = ((GetFriendsForApplication)action).getAppUuid();
			cache.saveFriends(response.getData().getUsers(), appUUID);
			publishOperationResult(-1, response.getData());			
		}

		@Override
		public void PostFbBrag(BaseResponseEntity responseEntity) {
			publishOperationResult(-1, responseEntity.getData());
		}

		@Override
		public void PostActivityBrags(BaseResponseEntity responseEntity) {
			publishOperationResult(-1, responseEntity.getData());
		}

		@Override
		public void PostContacts(BaseResponseEntity entity) {
			publishOperationResult(-1, entity.getData());
		}

		@Override
		public void GetContacts(GetContactsResponseEntity entity) {
			cache.saveContacts((entity.getData()).getUsers());
			publishOperationResult(-1, entity.getData());
		}
		
		@Override
		public void GetFacebookContacts(GetFacebookContactsResponseEntity entity) {
			cache.saveFacebookContacts((entity.getData()).getUsers());
			publishOperationResult(-1, entity.getData());
		}

		@Override
		public void GetMeGameRecommendations(
				GetMeGameRecommendationsResponseEntity response) {
			cache.saveApps(response.getData().getApplications());
			publishOperationResult(-1, response.getData());

		}

		@Override
		public void GetGifts(GetGiftsResponseEntity response) {
			cache.saveGifts(response.getData().getGifts());
			publishOperationResult(-1, response.getData());
		}

		@Override
		public void GetGiftsCount(GetGiftsCountResponseEntity response) {
			publishOperationResult(-1, response.getData());
		}

		@Override
		public void SendGift(SendGiftResponseEntity response) {
			publishOperationResult(-1, response.getData());
			
		}

		@Override
		public void RequestGift(RequestGiftResponseEntity response) {
			publishOperationResult(-1, response.getData());
			
		}

		@Override
		public void GetGiftRequests(GetGiftRequestsResponseEntity response) {
			cache.saveGiftRequests((response.getData()).getRequests());
			publishOperationResult(-1, response.getData());
			
		}

		@Override
		public void PostFacebookMessageWithMedia(
				BaseResponseEntity responseEntity) {
			publishOperationResult(-1, responseEntity.getData());
			
		}

		@Override
		public void PostTwitterMessage(BaseResponseEntity responseEntity) {
			publishOperationResult(-1, responseEntity.getData());
			
		}

		@Override
		public void PostMeFacebookContacts(
				PostMeFacebookContactsResponseEntity responseEntity) {
			publishOperationResult(-1, responseEntity.getData());
			
		}

		@Override
		public void PostMeProfileImageUpload(PutMeResponseEntity response) {
			User user = response.getData().getUser();
			publishOperationResult(-1, user);
		}

		@Override
		public void PostTwitterMessageWithMedia(BaseResponseEntity responseEntity) {
			publishOperationResult(-1, responseEntity.getData());
			
		}

		// Logs out of Facebook on token-related error codes
		private void handleFacebookError(ErrorEntity errorEntity) {
			if (errorEntity.getError() != null) {
				// Codes 302 and 731 both reach the logout. If no Facebook plugin is registered,
				// the logout is skipped, and Error still publishes the error afterwards.
				switch (errorEntity.getError().getCode()) {
				case 302: // fall down
				case 731:
					RaveConnectPlugin fbLoginProvider = (RaveConnectPlugin) MidaLor.authenticationManager
							.getConnectPlugin("Facebook");
					if (fbLoginProvider != null) {
						fbLoginProvider.logOut();
					}
					break;
				default:
					break;
				}

			}

		}

		@Override
		public void GetMeUsersByAppUuid(
				GetUsersByAppUuidResponseEntity responseEntity) {
			// Publishes only the user list, while GetContacts publishes the whole data object.
			publishOperationResult(-1,
					(responseEntity.getData()).getUsers());

		}

		@Override
		public void DeleteContact(BaseResponseEntity meResponseEntity) {
			publishOperationResult(-1, meResponseEntity);

		}

		@Override
		public void SendGiftExternal(SendGiftExternalResponseEntity response) {
			publishOperationResult(-1,
					(response.getData()));

		}

		@Override
		public void PostGiftContent(BaseResponseEntity response) {
			publishOperationResult(-1, response);

		}
		
		@Override
		public void GetIdentities(GetIdentitiesResponseEntity response) {
			// GetIdentities and GetApplicationIdentities take the same response type and handle it
			// the same way, publishing only the merged identities.
			publishOperationResult(-1,
					(response.getData().getMergedIdentities()));
		}
		
		@Override
		public void GetApplicationIdentities(GetIdentitiesResponseEntity response) {
			publishOperationResult(-1,
					(response.getData().getMergedIdentities()));			
		}

	}
}
