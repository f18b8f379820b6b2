/*
 * Carries the send-gift answer as an unparsed JSONObject response data.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.json.JSONObject;

/**
 * Answer to sending a gift.
 */
public class SendGiftResponseEntity extends BaseResponseEntity<JSONObject> {

    public SendGiftResponseEntity(JSONObject data) {
        super(data);
    }
}
