// Stand-in for antistatic.spinnerwheel.AbstractWheel (android-spinnerwheel, not served): a row of the adapter's
// items with one current item. A tap on an item is reported to the clicking listeners; moving to another item is
// reported to the scrolling listeners. Layouts use a subclass such as WheelHorizontalView.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends LinearLayout {
    private ArrayWheelAdapter<?> mViewAdapter;
    private int mCurrentItem;
    private boolean mAllItemsVisible;
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    protected AbstractWheel(Context context, AttributeSet attrs, int orientation) {
        super(context, attrs);
        setOrientation(orientation);
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        mViewAdapter = viewAdapter;
        removeAllViews();
        for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
            final int index = i;
            View item = viewAdapter.getItem(i, this);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (OnWheelClickedListener listener : new ArrayList<>(mClickingListeners)) {
                        listener.onItemClicked(AbstractWheel.this, index);
                    }
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, viewAdapter.getItemsCount() - 1));
        updateItems();
    }

    /** true shows every item; false only the current one and its neighbours. */
    public void setAllItemsVisible(boolean allItemsVisible) {
        mAllItemsVisible = allItemsVisible;
        updateItems();
    }

    /** Makes the item current before the wheel is used, without telling the listeners; -1 or too large is ignored. */
    public void setPreselectedItem(int index) {
        if (isValid(index)) {
            mCurrentItem = index;
            updateItems();
        }
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** The wheel moves at once; the scrolling listeners hear of the move either way. */
    public void setCurrentItem(int index, boolean animated) {
        if (!isValid(index) || index == mCurrentItem) {
            return;
        }
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
        mCurrentItem = index;
        updateItems();
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    private boolean isValid(int index) {
        return mViewAdapter != null && index >= 0 && index < mViewAdapter.getItemsCount();
    }

    /** The current item is shown selected. */
    private void updateItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            item.setSelected(i == mCurrentItem);
            item.setVisibility(mAllItemsVisible || Math.abs(i - mCurrentItem) <= 1 ? VISIBLE : GONE);
        }
    }
}
