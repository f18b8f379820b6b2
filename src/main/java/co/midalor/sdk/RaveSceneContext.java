/*
 * Lets a scene start activities for results in two ways. The instance methods wrap one Activity
 * and forward calls to it, so results come back to that activity. The static proxy methods build
 * an intent for RaveUniversalActivity that carries the IsProxy flag, the request code and the
 * proxied intent or intent sender. That activity later hands the result to deliverProxyResult,
 * which passes it to every registered listener. Each listener receives every proxied result,
 * whatever its request code, so it has to check the code itself and must be registered before the
 * result arrives.
 */
package co.midalor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import co.midalor.sdk.ui.ProxyResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity a scene runs in. The static proxy calls start RaveUniversalActivity, which starts
 * the activity (or intent sender) for its result and hands the result to the registered
 * ProxyResultListeners.
 */
public class RaveSceneContext {

    /**
     * One list is shared by all instances and threads. The synchronized static methods and the
     * block in deliverProxyResult all lock RaveSceneContext.class, so every access to the list is
     * serialized.
     */
    private static final List<ProxyResultListener> sProxyListeners = new ArrayList<ProxyResultListener>();

    private final Activity mActivity;

    public RaveSceneContext(Activity activity) {
        mActivity = activity;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * The result comes back to the wrapped activity's own onActivityResult, not to the proxy
     * listeners.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
    }

    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        mActivity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    public static synchronized void addProxyResultListener(ProxyResultListener listener) {
        sProxyListeners.add(listener);
    }

    public static synchronized void removeProxyResultListener(ProxyResultListener listener) {
        sProxyListeners.remove(listener);
    }

    /**
     * The caller launches the proxy with plain startActivity. The proxy makes the for-result call
     * itself, so the result goes to the listeners and not to the calling activity.
     */
    public static void startProxyActivityForResult(Activity activity, Intent intent, int requestCode) {
        Intent proxy = createProxyIntent(activity, requestCode);
        proxy.putExtra(RaveUniversalActivity.EXTRA_PROXIED_INTENT, intent);
        activity.startActivity(proxy);
    }

    /**
     * The send itself happens inside the proxy activity. If it fails there, the listeners get
     * RESULT_CANCELED with null data.
     */
    public static void startProxyIntentSenderForResult(Activity activity, IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        Intent proxy = createProxyIntent(activity, requestCode);
        proxy.putExtra(RaveUniversalActivity.EXTRA_PROXIED_INTENT_SENDER, intent);
        proxy.putExtra(RaveUniversalActivity.EXTRA_FILL_IN_INTENT, fillInIntent);
        // The three flags are packed in this order (mask, values, extra), and the proxy reads them
        // back as indexes 0, 1 and 2.
        proxy.putExtra(RaveUniversalActivity.EXTRA_FLAGS, new int[] { flagsMask, flagsValues, extraFlags });
        activity.startActivity(proxy);
    }

    private static Intent createProxyIntent(Activity activity, int requestCode) {
        Intent proxy = new Intent(activity, RaveUniversalActivity.class);
        // Without IsProxy, the proxy finishes at once and does nothing. The same request code
        // comes back with the result, so listeners can match it.
        proxy.putExtra(RaveUniversalActivity.EXTRA_IS_PROXY, true);
        proxy.putExtra(RaveUniversalActivity.EXTRA_REQUEST_CODE, requestCode);
        return proxy;
    }

    /**
     * Called by RaveUniversalActivity with a proxied result. Listeners may remove themselves
     * while they are called.
     */
    static void deliverProxyResult(int requestCode, int resultCode, Intent data) {
        List<ProxyResultListener> listeners;
        synchronized (RaveSceneContext.class) {
            // The list is copied under the lock, and listeners run outside it. A listener can then
            // add or remove listeners without disturbing this pass, and a listener removed during
            // the loop still receives this result.
            listeners = new ArrayList<ProxyResultListener>(sProxyListeners);
        }
        for (ProxyResultListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
