package co.midalor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import co.midalor.sdk.ui.ProxyResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity a scene runs in. Results of activities started through the static proxy calls go
 * to the registered ProxyResultListeners.
 */
public class RaveSceneContext {

    private static final List<ProxyResultListener> sProxyListeners = new ArrayList<ProxyResultListener>();

    private final Activity mActivity;

    public RaveSceneContext(Activity activity) {
        mActivity = activity;
    }

    public Context getContext() {
        return mActivity;
    }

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

    public static void startProxyActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startProxyIntentSenderForResult(Activity activity, IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }
}
