/*
 * Carries the merged identities as a list of strings inside the nested Data class, which becomes
 * the inherited response data.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * The identities merged into the user.
 */
public class GetIdentitiesResponseEntity extends BaseResponseEntity<GetIdentitiesResponseEntity.Data> {

    public GetIdentitiesResponseEntity(GetIdentitiesResponseEntity.Data data) {
        super(data);
    }

    public static class Data {
        /**
         * The given list is stored and returned as it is, so any null or duplicate entries reach
         * callers unchanged.
         */
        private final List<String> mergedIdentities;

        public Data(List<String> mergedIdentities) {
            this.mergedIdentities = mergedIdentities;
        }

        public List<String> getMergedIdentities() {
            return mergedIdentities;
        }
    }
}
