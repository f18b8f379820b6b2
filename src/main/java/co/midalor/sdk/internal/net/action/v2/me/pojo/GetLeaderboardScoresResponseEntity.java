/*
 * Carries one page of leaderboard scores as unparsed JSONObject items, held in the nested Data
 * class that serves as the response data.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of scores of a leaderboard, as the server sends them.
 */
public class GetLeaderboardScoresResponseEntity extends BaseResponseEntity<GetLeaderboardScoresResponseEntity.Data> {

    public GetLeaderboardScoresResponseEntity(GetLeaderboardScoresResponseEntity.Data data) {
        super(data);
    }

    public static class Data {
        /**
         * The list passed in is stored and returned as it is, so an empty page stays an empty
         * list.
         */
        private final List<JSONObject> scores;

        public Data(List<JSONObject> scores) {
            this.scores = scores;
        }

        public List<JSONObject> getScores() {
            return scores;
        }
    }
}
