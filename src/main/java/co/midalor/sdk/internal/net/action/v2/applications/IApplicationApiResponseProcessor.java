/*
 * Callback for the applications API: the parsed list of the application's gift types arrives
 * through GetGiftTypes.
 */
package co.midalor.sdk.internal.net.action.v2.applications;

import co.midalor.sdk.internal.net.action.v2.applications.pojo.GetGiftTypesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;

/**
 * Receives the answers of ApplicationApiController's requests.
 */
public interface IApplicationApiResponseProcessor extends IBaseResponseProcessor {

    void GetGiftTypes(GetGiftTypesResponseEntity response);
}
