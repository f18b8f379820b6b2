/*
 * Carries the answer to posting contacts as an unparsed JSONObject response data.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import org.json.JSONObject;

/**
 * Answer to posting Facebook contacts.
 */
public class PostMeFacebookContactsResponseEntity extends BaseResponseEntity<JSONObject> {

    public PostMeFacebookContactsResponseEntity(JSONObject data) {
        super(data);
    }
}
