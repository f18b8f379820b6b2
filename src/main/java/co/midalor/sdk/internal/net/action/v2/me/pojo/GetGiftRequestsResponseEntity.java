/*
 * Carries the gift requests of an answer as unparsed JSONObject items, held in the nested Data
 * class that serves as the inherited response data.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * The user's gift requests, as the server sends them.
 */
public class GetGiftRequestsResponseEntity extends BaseResponseEntity<GetGiftRequestsResponseEntity.Data> {

    public GetGiftRequestsResponseEntity(GetGiftRequestsResponseEntity.Data data) {
        super(data);
    }

    public static class Data {
        /**
         * The constructor stores the caller's list as given and the getter returns that same list,
         * so a change made on either side shows in both.
         */
        private final List<JSONObject> requests;

        public Data(List<JSONObject> requests) {
            this.requests = requests;
        }

        public List<JSONObject> getRequests() {
            return requests;
        }
    }
}
