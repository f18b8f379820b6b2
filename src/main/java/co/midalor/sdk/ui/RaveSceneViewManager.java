package co.midalor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveRootViewSource;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.ui.xmlscene.RaveXMLSceneUtils;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IAssetsContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of shown Rave scenes for the current activity. A scene "name" is the file
 * name.xml in the skin directory, or else in the app's assets; its style sheets are found the
 * same way.
 */
public class RaveSceneViewManager {

    private static final String TAG = RaveSceneViewManager.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;
    private final List<SceneContextView> mViews = new ArrayList<SceneContextView>();

    public RaveSceneViewManager(Context context) {
        mContext = context;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        for (int i = mViews.size() - 1; i >= 0; i--) {
            if (((View) mViews.get(i)).getContext() != activity) {
                mViews.remove(i);
            }
        }
    }

    /**
     * Scenes belong to the activity that showed them; they are kept while it is stopped and
     * dropped when another activity starts.
     */
    public void onStop() {
        mActivity = null;
    }

    public SceneContextView getTopNonDialogView() {
        return mViews.isEmpty() ? null : mViews.get(mViews.size() - 1);
    }

    /**
     * Builds the scene and shows it over the current activity (in the root view source's view
     * when one is set). Returns null, logged, when there is no activity or the scene can't be read.
     */
    public SceneContextView showScene(String sceneName) {
        if (mActivity == null) {
            RaveLog.e(TAG, "No activity to show scene " + sceneName);
            return null;
        }
        SceneView sceneView = new SceneView(mActivity);
        try {
            InputStream in = SKIN_ASSETS.open(mActivity, sceneName + ".xml");
            try {
                sceneView.addView(RaveXMLSceneUtils.buildScene(mActivity, in, SKIN_ASSETS));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            RaveLog.e(TAG, "Cannot build scene " + sceneName, e);
            return null;
        }
        RaveRootViewSource rootViewSource = MidaLor.getManager().getRootViewSource();
        ViewGroup root = rootViewSource != null ? rootViewSource.getRootView()
                : (ViewGroup) mActivity.findViewById(android.R.id.content);
        root.addView(sceneView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(sceneView);
        return sceneView;
    }

    /**
     * Removes the scene from the screen and the stack.
     */
    public void dismissScene(SceneContextView scene) {
        mViews.remove(scene);
        View view = (View) scene;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static final IAssetsContext SKIN_ASSETS = new IAssetsContext() {
        @Override
        public InputStream open(Context context, String path) throws IOException {
            File file = new File(Constants.getSkinDefaultDirectoryPath(context), path);
            return file.exists() ? new FileInputStream(file) : context.getAssets().open(path);
        }
    };

    /**
     * A shown scene: its views, in the activity that shows them.
     */
    public static class SceneView extends FrameLayout implements SceneContextView {

        private final RaveSceneContext mSceneContext;

        public SceneView(Activity activity) {
            super(activity);
            mSceneContext = new RaveSceneContext(activity);
        }

        @Override
        public RaveSceneContext getSceneContext() {
            return mSceneContext;
        }
    }
}
