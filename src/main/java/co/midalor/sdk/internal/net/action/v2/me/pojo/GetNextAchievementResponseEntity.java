/*
 * Carries one Achievement directly as the response data, with no wrapper class.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * The user's next achievement.
 */
public class GetNextAchievementResponseEntity extends BaseResponseEntity<Achievement> {

    public GetNextAchievementResponseEntity(Achievement data) {
        super(data);
    }
}
