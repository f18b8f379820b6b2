/*
 * Screenless activity that performs one proxied request and finishes. The extras choose a
 * permission request, an activity start or an intent-sender start, checked in that order. The
 * answer goes to RavePermissionManager for permissions and to RaveSceneContext's listeners for
 * everything else. Launches without the IsProxy flag, or without any request extra, finish without
 * delivering anything.
 */
package co.midalor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.util.logger.RaveLog;

/**
 * A screenless proxy: started with IsProxy, it starts the proxied intent or intent sender for
 * its result, or asks for the proxied permission, passes the answer on (to RaveSceneContext's
 * ProxyResultListeners, or to RavePermissionManager) and finishes.
 */
public class RaveUniversalActivity extends Activity {

    private static final String TAG = RaveUniversalActivity.class.getSimpleName();

    /**
     * These extra keys are package-private and are written by RaveSceneContext's proxy methods.
     */
    static final String EXTRA_IS_PROXY = "co.midalor.sdk.RaveUniversalActivity.IsProxy";
    static final String EXTRA_PROXIED_PERMISSION = "co.midalor.sdk.RaveUniversalActivity.ProxiedPermissionRequest";
    static final String EXTRA_REQUEST_CODE = "co.midalor.sdk.RaveUniversalActivity.RequestCode";
    static final String EXTRA_PROXIED_INTENT = "co.midalor.sdk.RaveUniversalActivity.ProxiedIntent";
    static final String EXTRA_PROXIED_INTENT_SENDER = "co.midalor.sdk.RaveUniversalActivity.ProxiedIntentSender";
    static final String EXTRA_FILL_IN_INTENT = "co.midalor.sdk.RaveUniversalActivity.FillInIntent";
    static final String EXTRA_FLAGS = "co.midalor.sdk.RaveUniversalActivity.Flags";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated proxy has already started its request; it only waits for the answer.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // A launch that did not come through the proxy path closes immediately.
        if (!intent.getBooleanExtra(EXTRA_IS_PROXY, false)) {
            finish();
            return;
        }
        // A missing request code defaults to 0. The same code is passed back with the answer.
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
        String permission = intent.getStringExtra(EXTRA_PROXIED_PERMISSION);
        Intent proxied = intent.getParcelableExtra(EXTRA_PROXIED_INTENT);
        IntentSender sender = intent.getParcelableExtra(EXTRA_PROXIED_INTENT_SENDER);
        // If several request extras are present, the permission wins, then the intent, then the
        // sender.
        if (permission != null) {
            ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
        } else if (proxied != null) {
            startActivityForResult(proxied, requestCode);
        } else if (sender != null) {
            // The array order is mask, values, extra, as packed by RaveSceneContext.
            int[] flags = intent.getIntArrayExtra(EXTRA_FLAGS);
            try {
                startIntentSenderForResult(sender, requestCode, (Intent) intent.getParcelableExtra(EXTRA_FILL_IN_INTENT),
                        flags[0], flags[1], flags[2]);
            } catch (IntentSender.SendIntentException e) {
                RaveLog.e(TAG, "Cannot send the proxied intent", e);
                // A failed send is reported as a cancel with null data, so listeners waiting on
                // this code still get an answer.
                RaveSceneContext.deliverProxyResult(requestCode, RESULT_CANCELED, null);
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is delivered with the launch's request code. Finishing removes the invisible
        // proxy so the caller's screen returns.
        RaveSceneContext.deliverProxyResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission answers go only to RavePermissionManager and never reach the scene listeners.
        RavePermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
