package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.json.JSONObject;

/**
 * Answer to sending a gift outside Rave.
 */
public class SendGiftExternalResponseEntity extends BaseResponseEntity<JSONObject> {

    public SendGiftExternalResponseEntity(JSONObject data) {
        super(data);
    }
}
