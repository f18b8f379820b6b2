package co.midalor.sdk.connect;

import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Receives the ids of the share requests a plugin sent.
 */
public interface RaveConnectPluginShareRequestsListener {
    public void onComplete(List<String> requestIds, RaveException exception);
}
