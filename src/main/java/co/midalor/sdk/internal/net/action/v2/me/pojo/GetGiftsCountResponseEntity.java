/*
 * Carries the gift count as a boxed Integer response data, so the data can be null.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * The number of the user's gifts.
 */
public class GetGiftsCountResponseEntity extends BaseResponseEntity<Integer> {

    public GetGiftsCountResponseEntity(Integer data) {
        super(data);
    }
}
