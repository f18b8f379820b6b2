package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

/**
 * A failed request that went on to Facebook; its code may be a Facebook token error.
 */
public class FacebookErrorEntity extends ErrorEntity {

    public FacebookErrorEntity(int code, String message) {
        super(code, message);
    }
}
