package co.midalor.sdk.ui;

import co.midalor.sdk.RaveSceneContext;

/**
 * A shown Rave scene, with the context it was started in.
 */
public interface SceneContextView {
    public RaveSceneContext getSceneContext();
}
