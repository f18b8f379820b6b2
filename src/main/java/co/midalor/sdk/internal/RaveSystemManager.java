/*
 * Builds and holds the process-wide SDK state: settings, permission checks, a session mediator
 * over a local SQLite database, the network controller registry and the managers handed out by
 * getters. init must run first: it loads manifest settings and then the JSON config stream, checks
 * permissions, builds the mediator and registers the Rave server and four API controllers. It then
 * clears the lazily built managers and creates or reuses the longer-lived device ID, config, scene
 * view and cache objects. Most getters build their object on first use from the mediator or its
 * context. onStart and onStop tie the scene view, scheduler and scene client to activity lifecycle
 * callbacks.
 */
package co.midalor.sdk.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveRootViewSource;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.cache.RaveCachePolicy;
import co.midalor.sdk.internal.config.JsonSettingsLoader;
import co.midalor.sdk.internal.config.ManifestSettingsLoader;
import co.midalor.sdk.internal.dao.DaoMaster;
import co.midalor.sdk.internal.db.DbOpenHelper;
import co.midalor.sdk.internal.net.GGServiceManager;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.ServerType;
import co.midalor.sdk.internal.net.action.v2.CommonApiController;
import co.midalor.sdk.internal.net.action.v2.applications.ApplicationApiController;
import co.midalor.sdk.internal.net.action.v2.me.MeApiController;
import co.midalor.sdk.internal.net.action.v2.users.UserApiController;
import co.midalor.sdk.internal.net.controllers.AbsApiController;
import co.midalor.sdk.internal.net.controllers.ManagersController;
import co.midalor.sdk.internal.net.servers.rave.RaveServer;
import co.midalor.sdk.internal.scheduler.RaveScheduler;
import co.midalor.sdk.ui.RaveSceneClient;
import co.midalor.sdk.ui.RaveSceneViewManager;
import co.midalor.util.logger.RaveLog;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

public class RaveSystemManager{
    /**
     * Set by the first getInstance call; volatile so other threads see the built instance.
     */
    private static volatile RaveSystemManager mInstance;
    private static final Object mLock = new Object();
    private static final String TAG = RaveSystemManager.class.getSimpleName();
    /**
     * If any of these is not granted, checkPermissions fails on every API level.
     */
    private static final String requiredAutoGrantPermissions[] = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
    };


    /**
     * A missing one is always logged, but it only fails the check when SDK_INT is 22 or lower.
     */
    private static final String requiredOldAPIPermissions[] = {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Static and changed only through setIsInitializedInternal, which init itself never calls;
     * onStart does nothing while it is false.
     */
    private static boolean isInitializedInternal = false;
    private RaveMeManager mMeManager;
    private RaveUserManager mUserManager;
    private RaveSessionMediator mMediator;
    private RaveConfigManager mConfigManager;
    private RaveCommonManager mCommonManager;
    private RaveApplicationManager mApplicationManager;
    private ManagersController mManagerController;
    private RaveServerGateway serverGateway;
    private RaveSceneViewManager sceneViewManager;
    private RaveRootViewSource rootViewSource;
    private RaveDeviceIDManager deviceIdManager;
    private RaveCachePolicy cachePolicy;
    private RaveScheduler scheduler;
    private RaveSceneClient sceneClient;

    /**
     * onStop compares the stopping activity against this reference to decide whether to stop the
     * scene client.
     */
    private Activity mCurrentActivity;
    /**
     * Cached connection, replaced by getSQLiteDatabase once it is closed.
     */
    private SQLiteDatabase mDatabase;

    private RaveSystemManager(){
        //created to prevent access to the default constructor
    }

    /**
     * The check and the creation both run under mLock, so every call takes the lock; only the
     * first call builds the instance and later calls return that same object.
     */
    public static RaveSystemManager getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                synchronized (mLock) {
                    mInstance = new RaveSystemManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Opens the database named "rave-core-db" once and reuses it while it stays open.
     */
    private SQLiteDatabase getSQLiteDatabase(Context context){
        // A new helper is built when nothing is cached or the cached handle was closed, so a
        // closed database is reopened rather than returned.
        if (mDatabase == null || !mDatabase.isOpen()) {
            DbOpenHelper helper = new DbOpenHelper(context, "rave-core-db", null);
            mDatabase = helper.getWritableDatabase();
        }
        return mDatabase;
    }

    //TODO change to loadSettings(context, configFile) or init(optional context (previously applicationContext), etc)
    //  possibly abstract operations to multiple methods - however order matters...
    public void init(Context context, InputStream configStream) throws Exception{
        RaveLog.i(TAG, "Rave Social SDK 3.4.1 initializing on "+Build.MODEL+" API "+Build.VERSION.SDK_INT);

        // Manifest settings load before the JSON stream, and both load before the permission and
        // required-settings checks that read RaveSettings.
        ManifestSettingsLoader manifestSettingsLoader = new ManifestSettingsLoader(context);
        manifestSettingsLoader.loadSettings();
        JsonSettingsLoader jsonSettingsLoader = new JsonSettingsLoader(context, configStream);
        jsonSettingsLoader.loadSettings();

        // Permissions are checked after settings load and before any manager is built, so a bad
        // manifest fails fast with an exception and leaves the earlier managers untouched.
        if (!checkPermissions(context)) {
            throw RaveException.exception("Required permissions not set in Android manifest.  Please check log for more info.");
        }

        //TODO dependency injection vs. singletons, etc
        //  if using DI, getInstance vs. creating a new instance
        mMediator = new RaveSessionMediator();
        mMediator.setContext(context);
        mMediator.setDaoSession(new DaoMaster(getSQLiteDatabase(context)).newSession());

        RaveSettings.checkRequiredSettings();

        //Make sure ServerURL doesn't end with "/"
        String serverURL = RaveSettings.get(RaveSettings.General.ServerURL);
        // Only one trailing slash is removed: "host/api/" becomes "host/api", while "host/api//"
        // becomes "host/api/".
        if (serverURL.endsWith("/")){
            serverURL = serverURL.substring(0,serverURL.length() - 1);
            RaveSettings.set(RaveSettings.General.ServerURL, serverURL);
        }

        // Built with the application context rather than the passed context.
        mManagerController = new ManagersController(context.getApplicationContext());

        mMediator.setManagersController(mManagerController);

        // The Rave server is registered with the service manager before the API controllers go
        // into the registry.
        GGServiceManager ggServiceManager = mManagerController.getServiceManager();
        ggServiceManager.registerServerByType(ServerType.RAVE, new RaveServer(context));
        // Each call may throw the reflection exceptions declared on controllerRegistry, and they
        // propagate out of init.
        controllerRegistry(MeApiController.class);
        controllerRegistry(UserApiController.class);
        controllerRegistry(CommonApiController.class);
        controllerRegistry(ApplicationApiController.class);

        serverGateway = new RaveServerGateway(context);
        // Cleared so that getMeManager and getScheduler build fresh objects bound to the new
        // mediator on their next call.
        mMeManager = null;
        mUserManager = null;
        mCommonManager = null;
        mApplicationManager = null;
        scheduler = null;

        // The device ID manager is initialised only once; on later init calls only its context is
        // updated.
        if(deviceIdManager == null){
            deviceIdManager = new RaveDeviceIDManager(context);
            deviceIdManager.init();
        }else{
            deviceIdManager.setContext(context);
        }

        // Created on the first init and kept afterwards, so it holds the mediator from that first
        // call.
        if(mConfigManager == null){
            mConfigManager = new RaveConfigManager(context, mMediator);
        }

        if (sceneViewManager == null) {
            sceneViewManager = new RaveSceneViewManager(context);
        }

        if(cachePolicy == null){
            cachePolicy = new RaveCachePolicy(context);
        }
        // Called on every init, including when the policy object is reused.
        cachePolicy.onRaveInit();

        // Replaced on every init, unlike the scene view manager above.
        sceneClient = new RaveSceneClient(context);
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public RaveMeManager getMeManager(){
        if (mMeManager == null) {
            mMeManager = new RaveMeManager(mMediator);
        }
        return mMeManager;
    }

    public RaveScheduler getScheduler(){
        if (scheduler == null){
            scheduler = new RaveScheduler();
        }
        return scheduler;
    }

    /**
     * Does nothing until init has created mManagerController.
     */
    protected void controllerRegistry(Class<? extends AbsApiController<?>> controllerCls) throws IllegalArgumentException,
            NoSuchMethodException, InstantiationException, IllegalAccessException,
            InvocationTargetException, Exception{
        if (mManagerController != null){
            mManagerController.addToRegistry(controllerCls);
        }
    }

    /**
     * Returns true without checking anything when SkipPermissionChecks is set. It checks every
     * listed permission rather than stopping at the first miss, so each missing one gets its own
     * log line. For example, on API 23 a missing GET_ACCOUNTS is only logged and the result stays
     * true.
     */
    private static boolean checkPermissions(Context ctx) {
        boolean granted = true;

        //TODO use this flag or not?  If not, remove...
        if (!RaveSettings.getAsBoolean(RaveSettings.Android.SkipPermissionChecks)) {
            String packageName = ctx.getPackageName();
            PackageManager pkgMan = ctx.getPackageManager();

            for (String permission : requiredAutoGrantPermissions) {
                if (pkgMan.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                    RaveLog.e(TAG, "Required permission: '"+permission+ "' not granted. Please add this to AndroidManifest.xml");
                    granted = false;
                }
            }

            for (String permission : requiredOldAPIPermissions) {
                if (pkgMan.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                    RaveLog.e(TAG, "Required permission: '"+permission+ "' not granted. Please add this to AndroidManifest.xml");
                    // only required up to API 22
                    if (Build.VERSION.SDK_INT <= 22) {
                        granted = false;
                    }
                }
            }
        }
        return granted;
    }

    public RaveServerGateway getServerGateway() {
        return serverGateway;
    }

    public RaveSessionMediator getMediator(){
        return mMediator;
    }

    public RaveConfigManager getConfigManager(){
        return mConfigManager;
    }

    public RaveSceneViewManager getSceneViewManager(){
        if (sceneViewManager == null) {
            // Uses the mediator's context, so init must have set the mediator first.
            sceneViewManager = new RaveSceneViewManager(mMediator.getContext());
        }
        return sceneViewManager;
    }

    public RaveDeviceIDManager getDeviceIdManager(){
        if(deviceIdManager == null){
            deviceIdManager = new RaveDeviceIDManager(mMediator.getContext());
        }
        return deviceIdManager;
    }

    public RaveCachePolicy getCachePolicy(){
        return cachePolicy;
    }

    /**
     * Runs only after the static flag has been set. It records the activity, then starts the scene
     * view, runs any due scheduler tasks and starts the scene client, in that order.
     */
    public void onStart(final Activity activity){
        if(isInitializedInternal()){
            MidaLor.getManager().setCurrentActivity(activity);
            getSceneViewManager().onStart(activity);
            getScheduler().checkTasksAndExecute();
            sceneClient.start();
        }
    }

    public void onStop(final Activity activity){
        Activity currentActivity = getCurrentActivity();
        // Stops when either activity is null or when the stopping activity is the current one. If
        // activity B has already become current when A stops, A's stop is ignored.
        if(activity == null || currentActivity == null || activity == currentActivity){
            sceneClient.stop();
            getSceneViewManager().onStop();
        }
    }

    public RaveRootViewSource getRootViewSource() {
        return rootViewSource;
    }

    public static void setIsInitializedInternal(boolean isInitialized){
        isInitializedInternal = isInitialized;
    }

    public static boolean isInitializedInternal(){
        return isInitializedInternal;
    }
}
