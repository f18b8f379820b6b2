// Stand-in for antistatic.spinnerwheel.WheelHorizontalView (android-spinnerwheel, not served): the wheel with its
// items side by side, for layouts.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelHorizontalView extends AbstractWheel {

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs, HORIZONTAL);
    }
}
