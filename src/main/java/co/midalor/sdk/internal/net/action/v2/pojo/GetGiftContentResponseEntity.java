/*
 * Carries gift content as an unparsed JSONObject response data.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import org.json.JSONObject;

/**
 * Content attached to a gift.
 */
public class GetGiftContentResponseEntity extends BaseResponseEntity<JSONObject> {

    public GetGiftContentResponseEntity(JSONObject data) {
        super(data);
    }
}
