package co.midalor.sdk.ui;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of shown Rave scenes for the current activity. The scene UI itself is built by
 * the xmlscene part; the core only asks for the top scene.
 */
public class RaveSceneViewManager {

    private Context mContext;
    private Activity mActivity;
    private final List<SceneContextView> mViews = new ArrayList<SceneContextView>();

    public RaveSceneViewManager(Context context) {
        mContext = context;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
    }

    /**
     * Scenes belong to the activity that showed them, so they are dropped with it.
     */
    public void onStop() {
        mActivity = null;
        mViews.clear();
    }

    public SceneContextView getTopNonDialogView() {
        return mViews.isEmpty() ? null : mViews.get(mViews.size() - 1);
    }
}
