package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewParent;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * Widget to edit profile photo.
 */
public class EditProfilePictureWidget extends AbsPWidgetBuilder {

    private static final String TAG = EditProfilePictureWidget.class.getSimpleName();

    private RaveSceneContext sceneContext;

    private ProfilePictureListener listener;

    /**
     * <p>Callback for profile picture.</p>
     */
    public interface ProfilePictureListener {
        public void onError(RaveException exception);
    }

    public EditProfilePictureWidget() {
        // Tapping the view with id "changePicture" opens the image picker in the scene that shows
        // the widget, when the network is reachable.
        addOnTapListener("changePicture", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ViewParent p = v.getParent(); sceneContext == null && p != null; p = p.getParent()) {
                    if (p instanceof SceneContextView) {
                        sceneContext = ((SceneContextView) p).getSceneContext();
                    }
                }
                // Outside a scene, a tap does nothing. Without network, a set listener gets a
                // no-network error instead.
                if (sceneContext != null && MidaLor.isNetworkAvailable(sceneContext.getContext())) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // ACTION_PICK on the external images URI lets the user choose an existing
                    // picture from shared storage.
                    sceneContext.startActivityForResult(intent, 33645);
                } else if (sceneContext != null && listener != null) {
                    listener.onError(new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
                }
            }
        });
    }
}
