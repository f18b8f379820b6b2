package co.midalor.sdk.ui;

import android.content.Intent;

/**
 * Receives the result of an activity started through a Rave proxy.
 */
public interface ProxyResultListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
