/*
 * Dialog that offers to install a ride provider app, showing the provider's name and icon, and
 * reports the user's choice both to the caller and to the metrics client. newInstance stores the
 * name, icon and Actions callback in plain fields, so onCreateView depends on them being set
 * before the view is built. Each button first records the choice in mDidInstall and then sends a
 * metric that reads it. The install button also calls Actions.onInstall before the dialog closes.
 */
package com.elvitro.tabbedoutsdk.fragment.ride;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsClient;
import com.elvitro.tabbedoutsdk.capi.request.metrics.MetricsUrl;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.util.DaggerGraph;
import com.elvitro.tabbedoutsdk.util.Graph;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;

import java.util.HashMap;

public class InstallRideProviderDialog extends BaseDialogFragment {
    private String mRideProviderName;
    private Drawable mRideProviderIcon;

    private Actions mActions;

    /**
     * Stays null until a button is pressed; the metric builder unboxes it, so it must be assigned
     * before that call.
     */
    private Boolean mDidInstall;

    protected MetricsClient metricsDeviceLogClient;


    /**
     * The values go into fields rather than the arguments Bundle, so an instance the system
     * rebuilds starts with all three null.
     */
    public static InstallRideProviderDialog newInstance(final String rideProviderName, final Drawable icon, final Actions actions) {
        InstallRideProviderDialog dialog = new InstallRideProviderDialog();
        dialog.setActions(actions);
        dialog.setRideProviderIcon(icon);
        dialog.setRideProviderName(rideProviderName);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system (rotation, restore), it has no callback, name or icon: it closes.
        if (getActions() == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }
        TOAnalytics.fireEvent("screen.get_ride_install");
        // A new graph is created on each view creation just to obtain the metrics client that the
        // button handlers use.
        Graph graph = DaggerGraph.create();
        metricsDeviceLogClient = graph.getMetricsClient();

        getDialog().setTitle(null);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.install_ride_provider_layout, null);

        // Raises the ride icon above overlapping siblings in its parent's drawing order.
        view.findViewById(R.id.ride_icon).bringToFront();

        ((TextView) view.findViewById(R.id.get_a_ride_text)).setText(
                getString(R.string.get_a_ride_text, getRideProviderName()));

        ((TextView) view.findViewById(R.id.install_app_button)).setText(
                getString(R.string.get_a_ride_install_button, getRideProviderName()));

        ((ImageView)view.findViewById(R.id.ride_provider_icon)).setImageDrawable(getRideProviderIcon());

        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDidInstall = false;
                sendUberMetric();
                dismiss();
            }
        });

        // Order matters: the choice is recorded and logged before the caller's onInstall runs and
        // the dialog is dismissed.
        view.findViewById(R.id.install_app_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDidInstall = true;
                sendUberMetric();
                getActions().onInstall();
                dismiss();
            }
        });

        return view;
    }

    /**
     * Builds two maps for trackWithParamsAndData. The data map holds the install answer as the
     * localized yes or no string. The params map holds the screen, which is the simple class name
     * InstallRideProviderDialog, and the provider name. All keys come from string resources.
     */
    private void sendUberMetric() {
        HashMap<String, Object> jsonBody = new HashMap<String, Object>();

        // The install parameter tells whether the user chose to install the ride provider.
        jsonBody.put(getString(R.string.install), mDidInstall ? getString(R.string.yes) : getString(R.string.no));

        HashMap<String, Object> params = new HashMap<>();
        params.put(getString(R.string.screen), this.getClass().getSimpleName());
        params.put(getString(R.string.provider), mRideProviderName);

        // Send device log
        metricsDeviceLogClient.trackWithParamsAndData(MetricsUrl.GETARIDE.getMetric(), jsonBody, params);
    }

    public String getRideProviderName() {
        return mRideProviderName;
    }

    public void setRideProviderName(String mRideProviderName) {
        this.mRideProviderName = mRideProviderName;
    }

    public Drawable getRideProviderIcon() {
        return mRideProviderIcon;
    }

    public void setRideProviderIcon(Drawable mRideProviderIcon) {
        this.mRideProviderIcon = mRideProviderIcon;
    }

    public Actions getActions() {
        return mActions;
    }

    public void setActions(Actions pActions) {
        this.mActions = pActions;
    }

    /**
     * Callback used only by the install button; cancelling calls nothing on it.
     */
    public interface Actions {
        void onInstall();
    }
}
