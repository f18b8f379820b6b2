/*
 * Typed wrapper for the raw JSON data answering a Facebook token post, handed to
 * IMeApiResponseProcessor.PostFacebookToken.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.json.JSONObject;

/**
 * Answer to posting a Facebook token.
 */
public class FacebookResponseEntity extends BaseResponseEntity<JSONObject> {

    public FacebookResponseEntity(JSONObject data) {
        super(data);
    }
}
