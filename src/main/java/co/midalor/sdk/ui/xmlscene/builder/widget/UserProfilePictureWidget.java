package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;
import android.widget.ImageView;

import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * <p>
 * Widget to display current user's profile picture or default image
 * when user's profile picture locked..
 * </p>
 * <p><b>Note:</b> this widget is significantly different from ProfilePictureWidget.
 * This widget will only show the user's profile pic, or a locked image if they
 * are not logged in.</p>
 * 
 *
 */
public class UserProfilePictureWidget extends AbsPWidgetBuilder {
    private static final String TAG = UserProfilePictureWidget.class.getSimpleName();
    private ImageView profilePictureView;
    
    /**
     * Finished building
     */
    @Override
    protected void onFinishedBuild(View out) {
        // The base class finishes its work before the built view is inspected.
        super.onFinishedBuild(out);
        // Only an ImageView root is kept. Any other view is logged as an error, and the field
        // keeps its previous value, which is null if it was never set.
        if (out  instanceof ImageView) {
            profilePictureView = (ImageView) out;
        } else {
            RaveLog.e(TAG, "Expected an ImageView as child of user-profile-picture-widget");
        }
    }
}
