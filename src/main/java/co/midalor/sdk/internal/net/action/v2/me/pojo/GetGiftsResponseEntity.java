/*
 * Carries the user's gifts as unparsed JSONObject items, held in the nested Data class that
 * becomes the inherited response data.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * The user's gifts, as the server sends them.
 */
public class GetGiftsResponseEntity extends BaseResponseEntity<GetGiftsResponseEntity.Data> {

    public GetGiftsResponseEntity(GetGiftsResponseEntity.Data data) {
        super(data);
    }

    public static class Data {
        /**
         * The constructor stores the given list and getGifts returns that same list, so null stays
         * null.
         */
        private final List<JSONObject> gifts;

        public Data(List<JSONObject> gifts) {
            this.gifts = gifts;
        }

        public List<JSONObject> getGifts() {
            return gifts;
        }
    }
}
