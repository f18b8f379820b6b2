/*
 * Callbacks through which the common API's parsed answers reach the caller, one per request kind,
 * on top of IBaseResponseProcessor.
 */
package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.DeleteGiftContentResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GetGameRecommendationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GetGiftContentResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;

/**
 * Receives the answers of CommonApiController's requests.
 */
public interface ICommonApiResponseProcessor extends IBaseResponseProcessor {

    /**
     * Takes the same entity types as IMeApiResponseProcessor's GetAchievements and
     * GetLeaderboards, so one parsed result fits either processor.
     */
    void GetAchievements(GetAchievementsResponseEntity response);

    void GetLeaderboards(GetLeaderboardsResponseEntity response);

    void GetGameRecommendations(GetGameRecommendationsResponseEntity response);

    void GetGiftContent(GetGiftContentResponseEntity response);

    /**
     * Deleting gift content has its own entity type, unlike the me API's deletes, which get a
     * plain BaseResponseEntity.
     */
    void DeleteGiftContent(DeleteGiftContentResponseEntity response);
}
