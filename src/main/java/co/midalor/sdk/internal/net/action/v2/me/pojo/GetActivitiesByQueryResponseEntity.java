package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.json.JSONObject;

/**
 * The user's activities, as the server sends them.
 */
public class GetActivitiesByQueryResponseEntity extends BaseResponseEntity<JSONObject> {

    public GetActivitiesByQueryResponseEntity(JSONObject data) {
        super(data);
    }
}
