/*
 * Callbacks through which MeApiController's parsed answers reach the caller, one per request kind.
 * Each success arrives as a response entity wrapping the parsed data. When MeApiController cannot
 * build a request body, it calls the Error callback inherited from IBaseResponseProcessor instead
 * and sends nothing.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import android.os.Bundle;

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
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;

/**
 * Receives the answers of MeApiController's requests, one callback per request kind.
 */
public interface IMeApiResponseProcessor extends IBaseResponseProcessor {

    /**
     * Filled by MeApiController.getMe with the user parsed from the answer's "user" object, inside
     * a ContainerForUserEntity.
     */
    void GetMe(GetMeResponseEntity response);

    /**
     * PutMeResponseEntity also carries the profile image upload's answer, so
     * PostMeProfileImageUpload receives the same shape.
     */
    void PutMe(PutMeResponseEntity response);

    void GetAchievements(GetAchievementsResponseEntity response);

    /**
     * A plain BaseResponseEntity means the answer has no typed payload; the brag, contacts and
     * media posts get one too, which MeApiController builds around the raw JSON data object.
     */
    void DeleteAchievement(BaseResponseEntity response);

    void GetLeaderboards(GetLeaderboardsResponseEntity response);

    void GetLeaderboard(GetLeaderboardResponseEntity response);

    /**
     * This and GetFriendsForApplication are the only callbacks with a second argument, a Bundle of
     * extra data passed back beside the answer.
     */
    void GetLeaderboardScores(GetLeaderboardScoresResponseEntity response, Bundle extraData);

    /**
     * The Facebook token post has its own FacebookResponseEntity around the raw JSON data, unlike
     * the brag and media posts.
     */
    void PostFacebookToken(FacebookResponseEntity response);

    void GetNextAchievement(GetNextAchievementResponseEntity response);

    void GetActivities(GetActivitiesByQueryResponseEntity response);

    void GetAchievementNextContacts(GetAchievementNextContactsResponseEntity response);

    void GetFriendsForApplication(GetFriendsForApplicationResponseEntity response, Bundle extraData);

    void PostFbBrag(BaseResponseEntity response);

    void PostActivityBrags(BaseResponseEntity response);

    void PostContacts(BaseResponseEntity response);

    void GetContacts(GetContactsResponseEntity response);

    void GetFacebookContacts(GetFacebookContactsResponseEntity response);

    void GetMeGameRecommendations(GetMeGameRecommendationsResponseEntity response);

    void GetGifts(GetGiftsResponseEntity response);

    void GetGiftsCount(GetGiftsCountResponseEntity response);

    void SendGift(SendGiftResponseEntity response);

    void RequestGift(RequestGiftResponseEntity response);

    void GetGiftRequests(GetGiftRequestsResponseEntity response);

    void PostFacebookMessageWithMedia(BaseResponseEntity response);

    void PostTwitterMessage(BaseResponseEntity response);

    void PostMeFacebookContacts(PostMeFacebookContactsResponseEntity response);

    /**
     * Gets the changed user that MeApiController.postProfileImage parses from the answer's "user"
     * object.
     */
    void PostMeProfileImageUpload(PutMeResponseEntity response);

    void PostTwitterMessageWithMedia(BaseResponseEntity response);

    void GetMeUsersByAppUuid(GetUsersByAppUuidResponseEntity response);

    void DeleteContact(BaseResponseEntity response);

    void SendGiftExternal(SendGiftExternalResponseEntity response);

    void PostGiftContent(BaseResponseEntity response);

    /**
     * Both identities callbacks share GetIdentitiesResponseEntity, so the callback that is called,
     * not the type, tells which request answered.
     */
    void GetIdentities(GetIdentitiesResponseEntity response);

    void GetApplicationIdentities(GetIdentitiesResponseEntity response);
}
