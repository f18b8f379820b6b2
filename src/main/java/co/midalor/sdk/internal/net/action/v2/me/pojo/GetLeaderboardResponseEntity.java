/*
 * Carries one Leaderboard inside the nested Data class, which the base stores as the response
 * data.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * One leaderboard.
 */
public class GetLeaderboardResponseEntity extends BaseResponseEntity<GetLeaderboardResponseEntity.Data> {

    public GetLeaderboardResponseEntity(GetLeaderboardResponseEntity.Data data) {
        super(data);
    }

    public static class Data {
        /**
         * getLeaderboard returns the object passed to the constructor, which can be null.
         */
        private final Leaderboard leaderboard;

        public Data(Leaderboard leaderboard) {
            this.leaderboard = leaderboard;
        }

        public Leaderboard getLeaderboard() {
            return leaderboard;
        }
    }
}
