/*
 * Typed wrapper that hands a list of GiftType records to
 * IApplicationApiResponseProcessor.GetGiftTypes through BaseResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.applications.pojo;

import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * The application's gift types.
 */
public class GetGiftTypesResponseEntity extends BaseResponseEntity<List<GiftType>> {

    public GetGiftTypesResponseEntity(List<GiftType> data) {
        super(data);
    }
}
