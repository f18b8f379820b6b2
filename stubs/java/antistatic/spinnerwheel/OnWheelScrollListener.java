// Stand-in for antistatic.spinnerwheel.OnWheelScrollListener (android-spinnerwheel, not served): told when the wheel
// starts and stops moving to another item.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
