package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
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
        // Tapping the view with id "changePicture" opens the image picker only when a scene
        // context is set and the network is reachable.
        addOnTapListener("changePicture", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no scene context, a tap does nothing. Without network, the listener gets a
                // no-network error instead, so it must be set by then.
                if (sceneContext != null && MidaLor.isNetworkAvailable(sceneContext.getContext())) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // ACTION_PICK on the external images URI lets the user choose an existing
                    // picture from shared storage.
                    sceneContext.startActivityForResult(intent, 33645);
                } else if (sceneContext != null) {
                    listener.onError(new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
                }
            }
        });
    }
}
