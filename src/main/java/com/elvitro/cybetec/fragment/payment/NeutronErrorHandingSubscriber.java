/*
 * Base Rx subscriber for network calls that supplies only onError, leaving onNext and onCompleted
 * to subclasses. Every failure is passed to the TabManager's processTabError, together with the
 * venue id and tab action type fixed at construction.
 */
package com.elvitro.cybetec.fragment.payment;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.elvitro.tabbedoutsdk.util.tab.TabActionType;
import com.cybetec.neutron.Neutron;
import com.cybetec.neutron.networking.NeutronError;

import java.util.concurrent.TimeoutException;

import rx.Subscriber;

public abstract class NeutronErrorHandingSubscriber<T> extends Subscriber<T> {
    private final long venueId;
    private final TabManager tabManager;

    private String tabActionType;


    /**
     * The three values are stored here and used only by onError.
     */
    public NeutronErrorHandingSubscriber(long venueId, TabManager tabmanager, String tabActionType) {
        this.venueId = venueId;
        this.tabManager = tabmanager;
        this.tabActionType = tabActionType;
    }


    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof  NeutronError) {
            NeutronError neutronError = (NeutronError) throwable;
            // A NeutronError keeps its own response code and error message.
            tabManager.processTabError(venueId, tabActionType, neutronError.getResponseCode(), neutronError.getErrorMessage());
        } else if (throwable instanceof TimeoutException)  {
            // A timeout is reported with code 1501 and the localized connectivity message, the
            // same values the final branch uses.
            String connectivityErrorMessage = Neutron.getString(R.string.connectivity_issues);
            tabManager.processTabError(venueId, tabActionType, 1501, connectivityErrorMessage);
        } else {
            // Any other failure is reported as a tab error for tabActionType with code 1501 and the
            // connectivity message.
            String connectivityErrorMessage = Neutron.getString(R.string.connectivity_issues);
            tabManager.processTabError(venueId, tabActionType, 1501, connectivityErrorMessage);
        }
    }

}
