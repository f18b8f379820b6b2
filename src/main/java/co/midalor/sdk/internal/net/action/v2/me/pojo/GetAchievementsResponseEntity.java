/*
 * Typed wrapper for a list of Achievement records, shared by the me and common processors'
 * GetAchievements callbacks.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * The user's achievements.
 */
public class GetAchievementsResponseEntity extends BaseResponseEntity<List<Achievement>> {

    public GetAchievementsResponseEntity(List<Achievement> data) {
        super(data);
    }
}
