/*
 * Creates the API controllers and holds them, keyed by their class, together with the one
 * GGServiceManager and Context they share. Each controller is built by reflection with this
 * registry as its argument, so controllers find the servers through getServiceManager().
 * addToRegistry must run for a class before getController can return it.
 */
package co.midalor.sdk.internal.net.controllers;

import android.content.Context;

import co.midalor.sdk.internal.net.GGServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Registry of the API controllers, one instance per class, and the servers they use.
 */
public class ManagersController {

    private final Context mContext;
    private final GGServiceManager mServiceManager = new GGServiceManager();
    /**
     * Maps each controller class to the instance built for it; the value is always an instance of
     * its key class.
     */
    private final HashMap<Class<?>, AbsApiController<?>> mRegistry = new HashMap<Class<?>, AbsApiController<?>>();

    public ManagersController(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public GGServiceManager getServiceManager() {
        return mServiceManager;
    }

    /**
     * Creates the controller through its (ManagersController) constructor.
     */
    public void addToRegistry(Class<? extends AbsApiController<?>> controllerCls) throws NoSuchMethodException,
            InstantiationException, IllegalAccessException, InvocationTargetException {
        // Needs a public constructor that takes exactly a ManagersController; adding the same
        // class again replaces the earlier instance.
        mRegistry.put(controllerCls, controllerCls.getConstructor(ManagersController.class).newInstance(this));
    }

    public <T> T getController(Class<T> controllerCls) {
        // Returns null for a class never added; the cast cannot fail, because every value was
        // created from its own key class.
        return controllerCls.cast(mRegistry.get(controllerCls));
    }
}
