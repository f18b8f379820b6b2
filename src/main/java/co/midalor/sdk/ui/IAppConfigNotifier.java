package co.midalor.sdk.ui;

import co.midalor.sdk.internal.RaveApplicationConfiguration;

/**
 * Interface for AppConfigNotifier
 */
public interface IAppConfigNotifier {

    /**
     * AppConfigNotifierListener
     */
    public interface AppConfigNotifierListener {

        /**
         * Triggered when application config is updated
         *
         * @param applicationConfiguration - launched application configuration
         * @see RaveApplicationConfiguration
         */
        void onUpdateApplicationConfig(RaveApplicationConfiguration applicationConfiguration);

        /**
         * Triggered when application config sync is failed
         *
         * @param statusCode   - status code
         * @param errorMessage - error message
         */
        void configSyncFail(int statusCode, String errorMessage);
    }

}
