/*
 * Feeds a list view with one row per open tab of the session, each row showing the tab's venue
 * name. Count and items are read from the session on every call, so the rows follow whatever list
 * the session returns at that moment, and a null list reads as empty. Rows are recycled through a
 * holder stored in the view's tag that keeps the single text view.
 */
package com.elvitro.cybetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.inf.Session;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;

import java.lang.ref.WeakReference;

/**
 * Adapter for the open tabs of the session.
 * The information displayed is for each tab:
 *   - Venue name
 */
public class SelectOpenTabAdapter extends BaseAdapter {

    private Session mSession;
    /**
     * Held weakly so the adapter does not keep the context alive; getView checks it before each
     * use.
     */
    private WeakReference<Context> mWeakContext;

    public SelectOpenTabAdapter(WeakReference<Context> context, Session session) {

        mWeakContext = context;
        mSession = session;
    }

    @Override
    public int getCount() {

        // A null open-tab list counts as zero rows rather than failing.
        return mSession.getOpenTabs() != null ? mSession.getOpenTabs().size() : 0;
    }

    @Override
    public final Object getItem(int position) {

        return mSession.getOpenTabs() != null ? mSession.getOpenTabs().get(position) : null;
    }

    @Override
    public final long getItemId(int position) {

        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // When the reference or its context is gone, the passed view is returned untouched, which
        // is null for a row not yet inflated.
        if (mWeakContext != null) {
            Context context = mWeakContext.get();

            if (context != null) {
                ViewHolder listItemHolder;

                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_open_tab_selector_item, null);

                    listItemHolder = new ViewHolder();
                    listItemHolder.mDescription = (TextView) convertView.findViewById(R.id.open_tab_text);
                    convertView.setTag(listItemHolder);
                } else {
                    listItemHolder = (ViewHolder) convertView.getTag();
                }

                Tab openTab = mSession.getOpenTabs().get(position);

                String venueName = openTab.getVenue().getName();

                listItemHolder.mDescription.setText(venueName);

            }
        }

        return convertView;

    }

    private static class ViewHolder {
        private TextView mDescription;
    }
}
