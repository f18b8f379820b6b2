/*
 * Carries the application's leaderboards directly as a List<Leaderboard> response data, with no
 * container object in between.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * The application's leaderboards.
 */
public class GetLeaderboardsResponseEntity extends BaseResponseEntity<List<Leaderboard>> {

    public GetLeaderboardsResponseEntity(List<Leaderboard> data) {
        super(data);
    }
}
