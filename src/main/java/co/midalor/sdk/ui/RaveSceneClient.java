package co.midalor.sdk.ui;

import android.content.Context;

/**
 * Follows the activity lifecycle for the scene server (RaveSettings.General.SceneServerHost):
 * started with the current activity, stopped with it.
 */
public class RaveSceneClient {

    private Context mContext;
    private boolean mStarted;

    public RaveSceneClient(Context context) {
        mContext = context;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }
}
