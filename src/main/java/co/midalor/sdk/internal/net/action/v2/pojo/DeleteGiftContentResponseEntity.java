/*
 * Carries the delete answer as an unparsed JSONObject response data.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import org.json.JSONObject;

/**
 * Answer to deleting gift content.
 */
public class DeleteGiftContentResponseEntity extends BaseResponseEntity<JSONObject> {

    public DeleteGiftContentResponseEntity(JSONObject data) {
        super(data);
    }
}
