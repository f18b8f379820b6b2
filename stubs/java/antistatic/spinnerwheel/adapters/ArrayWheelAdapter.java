// Stand-in for antistatic.spinnerwheel.adapters.ArrayWheelAdapter (android-spinnerwheel, not served): the items of a
// wheel, each shown as the item layout with its text in the item text view (a plain TextView without them).
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
    private final Context mContext;
    private final T[] mItems;
    private int mItemResource;
    private int mItemTextResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        mContext = context;
        mItems = items;
    }

    public void setItemResource(int itemResource) {
        mItemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        mItemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        return mItems.length;
    }

    public View getItem(int index, ViewGroup parent) {
        View view = mItemResource != 0 ? LayoutInflater.from(mContext).inflate(mItemResource, parent, false)
                : new TextView(mContext);
        TextView text = mItemTextResource != 0 ? (TextView) view.findViewById(mItemTextResource) : (TextView) view;
        T item = mItems[index];
        text.setText(item instanceof CharSequence ? (CharSequence) item : String.valueOf(item));
        return view;
    }
}
