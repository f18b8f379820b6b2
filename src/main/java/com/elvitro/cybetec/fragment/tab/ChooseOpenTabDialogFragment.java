/*
 * Shows a dialog listing the session's open tabs and hands the tapped tab to a listener.
 * `showDialog` removes any dialog already tagged "JoinTab" in the same transaction, sets the
 * listener on the new fragment, and shows it. `onCreateView` inflates the layout and finds the
 * list; `onActivityCreated` then attaches the click handler and adapter, so the list must already
 * exist. A tap dismisses the dialog and passes the chosen tab, wrapped in a `TaskResult`, to
 * `onSuccess`.
 */
package com.elvitro.cybetec.fragment.tab;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.adapter.SelectOpenTabAdapter;
import com.elvitro.cybetec.application.TOApplication;
import com.elvitro.tabbedoutsdk.activity.TOSDKBaseActivity;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.lang.ref.WeakReference;

public class ChooseOpenTabDialogFragment extends BaseDialogFragment {

    /**
     * Used to find a previous dialog; `showDialog` shows with the literal "JoinTab", which must
     * stay equal to this value for the removal to match.
     */
    private static final String TAG = "JoinTab";

    private ListView mListView;
    private View mFragmentView;
    private TOApplication mApplication;
    /**
     * Set only by `showDialog`; when null, a tap just dismisses the dialog.
     */
    private SdkAsyncTaskListener mListener;

    public static ChooseOpenTabDialogFragment newInstance() {
        final ChooseOpenTabDialogFragment fragment = new ChooseOpenTabDialogFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mApplication = (TOApplication)getActivity().getApplication();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows count in `position`, so with one header, position 3 maps to open tab
                // index 2.
                int openTabIndex = position - mListView.getHeaderViewsCount();
                // The dialog is dismissed before the listener runs.
                getDialog().dismiss();
                TaskResult taskResult = new TaskResult();
                // Wrapping the tab in a `TaskResult` gives the listener the same shape it gets
                // from an async task.
                taskResult.setResult(mApplication.getSessionData().getOpenTabs().get(openTabIndex));

                if (mListener != null) {
                    mListener.onSuccess(taskResult);
                }
            }

        });

        // The adapter holds the activity only through a weak reference.
        SelectOpenTabAdapter adapter = new SelectOpenTabAdapter(new WeakReference<Context>(getActivity()), mApplication.getSessionData());
        mListView.setAdapter(adapter);

        // A color of 0 is fully transparent, so only the layout's own background shows around the
        // list.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().setTitle(null);
        mFragmentView = inflater.inflate(R.layout.fragment_select_open_tab, container, false);
        // The list is found by the platform id `android.R.id.list`, which the layout must use.
        mListView = (ListView)mFragmentView.findViewById(android.R.id.list);
        return mFragmentView;
    }

    public static void showDialog(final TOSDKBaseActivity activity, final SdkAsyncTaskListener listener) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets a back press undo the show and the
        // removal together.
        ft.addToBackStack(null);

        final ChooseOpenTabDialogFragment fragment = newInstance();
        fragment.mListener = listener;

        // Create and show the dialog.
        fragment.show(ft, "JoinTab");
    }


}
