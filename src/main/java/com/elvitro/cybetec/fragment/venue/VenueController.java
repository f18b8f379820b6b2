/*
 * Decides what happens when a venue's open or join action is chosen, and starts opening a tab for
 * that venue. onOpen and onJoin first check whether the venue needs a backend that this build has
 * switched off. If so, the view shows a dialog and nothing else happens; otherwise the call is
 * passed to the view. openTab shows progress, then asks the tab helper to open a tab with the
 * stored preferred payment source off the main thread, and takes the result back on the main
 * thread.
 */
package com.elvitro.cybetec.fragment.venue;

import com.elvitro.cybetec.fragment.payment.NeutronErrorHandingSubscriber;
import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.util.tab.TabActionType;
import com.elvitro.tabbedoutsdk.util.tab.TabActionUtils;
import com.cybetec.neutron.BuildConfig;
import com.cybetec.neutron.events.OpenedTab;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VenueController {
    private final VenueView view;
    private final Venue venue;
    private final TabActionUtils tabActions;
    private final Storage storage;
    private TabManager tabManager;


    public VenueController(VenueView view, Venue venue, TabActionUtils tabActions,
            Storage storage, TabManager tabManager) {
        this.view = view;
        this.venue = venue;
        this.tabActions = tabActions;
        this.storage = storage;
        this.tabManager = tabManager;
    }

    public void onOpen() {
        if (!needsNewcleusUpgrade()) {
            view.openOrNavigateToTab(venue);
        }
    }

    public void onJoin() {
        if (!needsNewcleusUpgrade()) {
            view.tryToJoinATab(venue);
        }
    }

    public void openTab() {
        view.showOpenTabProgressDialog();
        tabActions.open(venue, storage.getPreferredPaymentSource())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NeutronErrorHandingSubscriber<OpenedTab>(
                        venue.getId(),
                        tabManager,
                        TabActionType.OPEN.name()) {
                    // Nothing is done on completion. onError is not overridden, so failures go to
                    // the base subscriber, which is given the venue id, the tab manager and the
                    // OPEN action name.
                    @Override public void onCompleted() {
                    }

                    @Override public void onNext(OpenedTab openedTab) {
                        // Stops listening after the first opened tab, so any later emissions are
                        // ignored.
                        unsubscribe();
                    }
                });
    }

    private boolean needsNewcleusUpgrade() {
        // True only when the venue uses that backend and the build flag is off, so a venue without
        // it always passes.
        boolean needsUpgrade = venue.hasNewcleusBackend() && !BuildConfig.NEWCLEUS_ENABLED;
        if (needsUpgrade) {
            view.showNewcleusDialog();
        }
        return needsUpgrade;
    }
}
