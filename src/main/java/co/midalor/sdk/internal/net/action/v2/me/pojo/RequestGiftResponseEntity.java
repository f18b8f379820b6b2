/*
 * Carries the gift-request answer as an unparsed JSONObject response data.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.json.JSONObject;

/**
 * Answer to requesting a gift.
 */
public class RequestGiftResponseEntity extends BaseResponseEntity<JSONObject> {

    public RequestGiftResponseEntity(JSONObject data) {
        super(data);
    }
}
