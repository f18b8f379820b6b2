package co.midalor.sdk.ui;

import android.view.View;

import co.midalor.sdk.MidaLor;

/**
 * Shows the target scene on top of the current one when the view is tapped.
 */
public class SceneTransitionOnClickListener implements View.OnClickListener {

    private final String targetScene;

    public SceneTransitionOnClickListener(String targetScene) {
        this.targetScene = targetScene;
    }

    @Override
    public void onClick(View v) {
        MidaLor.getManager().getSceneViewManager().showScene(targetScene);
    }
}
