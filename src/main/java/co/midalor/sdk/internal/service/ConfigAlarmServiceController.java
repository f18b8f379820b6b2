/*
 * Provides one lazily created controller that stores the session mediator, the configuration
 * manager and a local broadcast manager. Callers get the shared object through getInstance and
 * must call initService before anything relies on these references, which stay null until then.
 */
package co.midalor.sdk.internal.service;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import co.midalor.sdk.internal.RaveConfigManager;
import co.midalor.sdk.internal.RaveSessionMediator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Controller for ConfigAlarmService.
 *
 */
public class ConfigAlarmServiceController {

    private static final String TAG = ConfigAlarmServiceController.class.getSimpleName();

    private static ConfigAlarmServiceController instance;

    /**
     * A single-thread scheduled executor is created with the controller, so any tasks submitted to
     * it run one at a time.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private RaveSessionMediator mMediator;
    private RaveConfigManager mConfigManager;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Get instance of ConfigAlarmServiceController
     *
     * @return instance of controller
     */
    public static synchronized ConfigAlarmServiceController getInstance() {
        // The check and the assignment run under the class lock, so concurrent first calls still
        // create only one instance.
        if (instance == null) {
            instance = new ConfigAlarmServiceController();
        }
        return instance;
    }

    /**
     * Initialize ConfigAlarmService
     *
     * @param mediator      instance of session mediator
     * @param configManager instance of configuration manager
     * @param context       instance any context
     */
    public void initService(Context context,
                            RaveSessionMediator mediator,
                            RaveConfigManager configManager) {

        mMediator = mediator;
        mConfigManager = configManager;
        // LocalBroadcastManager.getInstance returns a process-wide manager bound to the
        // application context, so any Context may be passed here.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }
}
