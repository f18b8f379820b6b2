/*
 * Holds the SDK's process-wide state in one lazily created singleton: client credentials, the
 * application context, issuer buckets, the last known location and the bookkeeping for tab
 * actions. init must run first, because until then the context, queue and maps are null and the
 * tab action methods would throw on them. Tab actions enter through
 * addTabActionWrapperAndStartService, which records one wrapper per venue ID in a map, queues it
 * and starts MrdProcessTabActionService. The queue is drained with getTabActionWrapperFromQueue,
 * results are kept per venue in a second map, and a venue can be queued again only after
 * removeActionWrapperFromMap.
 */
package com.elvitro.tabbedoutsdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elvitro.tabbedoutsdk.inf.SdkIntentConstants;
import com.elvitro.tabbedoutsdk.model.issuer.IssuersBuckets;
import com.elvitro.tabbedoutsdk.sdk.RestartAppReceiver;
import com.elvitro.tabbedoutsdk.service.MrdProcessTabActionService;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.tab.TabActionWrapper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Controller class for retaining the state of the SDK
 * and control the flow of the code.
 */
public class SdkConfigController {
    private String mClientID;
    private String mClientSecret;

    private Context mAppContext;
    /**
     * Set only at the end of init, which keeps init from running twice.
     */
    private boolean mIsInitialized;
    private IssuersBuckets mIssuerBuckets;
    private RestartAppReceiver mRestartAppReceiver;
    private Location mLastLocation;

    /**
     * FIFO of wrappers waiting to be processed; each one also sits in mTabActionWrapperMap under
     * its venue ID.
     */
    private LinkedBlockingQueue<TabActionWrapper> mTabActionWrapperQueue;
    private ConcurrentHashMap<Long, TabActionWrapper> mTabActionWrapperMap;
    /**
     * Results stored per venue ID; a later result for the same venue overwrites the earlier one,
     * and this class never removes entries.
     */
    private ConcurrentHashMap<Long, TaskResult> mTabActionResultMap;

    private SdkConfigController() {}

    private static class SingletonHelper{
        private static final SdkConfigController INSTANCE = new SdkConfigController();
    }

    public static SdkConfigController getInstance(){
        return SingletonHelper.INSTANCE;
    }

    /**
     * Runs only on the first call; later calls, even with other credentials or another context,
     * change nothing. Receivers are registered and issuer buckets reset before the flag is set.
     */
    public void init(Context applicationContext, String clientID,String clientSecret){
        if(!mIsInitialized) {
            this.mAppContext = applicationContext;
            this.mClientID = clientID;
            this.mClientSecret = clientSecret;
            this.mTabActionWrapperQueue = new LinkedBlockingQueue<>();
            this.mTabActionWrapperMap = new ConcurrentHashMap<>();
            this.mTabActionResultMap = new ConcurrentHashMap<>();
            registerReceivers();
            clearIssuers();
            this.mIsInitialized = true;
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public String getClientID() {
        return mClientID;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    /**
     * Register broadcast for restart the app receiver.
     */
    private void registerReceivers(){
        mRestartAppReceiver = new RestartAppReceiver();
        registerReceiver(mRestartAppReceiver, SdkIntentConstants.ACTION_SHOULD_RESTART_CYBETEC_EVENT);
    }

    /**
     * Register broadcast receiver.
     */
    private void registerReceiver(BroadcastReceiver broadcastReceiver, String intentAction) {
        // Need to unregister before registering.
        if (broadcastReceiver != null) {
            // Unregistering first means that calling this again with the same receiver leaves a
            // single registration.
            LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(broadcastReceiver);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(intentAction);
        // LocalBroadcastManager delivers only intents sent within this app's process.
        LocalBroadcastManager.getInstance(mAppContext).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Return issuers buckets.
     *
     * @return IssuersBucket object
     */
    public IssuersBuckets getIssuerBuckets() {
        return mIssuerBuckets;
    }

    /**
     * A null argument empties the current buckets instead of replacing them, which relies on init
     * having created them.
     */
    public void setIssuerBuckets(IssuersBuckets incomingIssuersBuckets) {
        if(incomingIssuersBuckets != null ){
            mIssuerBuckets = incomingIssuersBuckets;
        } else{
            mIssuerBuckets.clear();
        }
    }

    /**
     * Clear the issuer buckets
     */
    private void clearIssuers(){
        // An existing buckets object is reused, so any reference already returned by
        // getIssuerBuckets sees it emptied; otherwise a new one is created.
        if(mIssuerBuckets != null) {
            mIssuerBuckets.clear();
        } else{
            mIssuerBuckets = new IssuersBuckets();
        }
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    public synchronized void setLastLocation(Location mLastLocation) {
        this.mLastLocation = mLastLocation;
    }

    public void addTabActionWrapperAndStartService(TabActionWrapper toSdkTabActionWrapper) {
        // The map is the per-venue guard: while a wrapper for a venue ID is present, new wrappers
        // for that venue are ignored and the service is not started again. Example: adding venue 7
        // twice queues it once, until removeActionWrapperFromMap(7) is called.
        if(!mTabActionWrapperMap.containsKey(toSdkTabActionWrapper.getVenueId())){
            mTabActionWrapperMap.put(toSdkTabActionWrapper.getVenueId(), toSdkTabActionWrapper);
            mTabActionWrapperQueue.add(toSdkTabActionWrapper);
            Intent tabActionService = new Intent(mAppContext, MrdProcessTabActionService.class);
            mAppContext.startService(tabActionService);
        }
    }

    public boolean isTabActionWrapperQueueEmpty() {
        return mTabActionWrapperQueue.isEmpty();
    }

    public TabActionWrapper getTabActionWrapperFromQueue() {
        // take() blocks on an empty queue, so emptiness is checked first and null is returned
        // instead.
        if(!mTabActionWrapperQueue.isEmpty()){
            try {
                return mTabActionWrapperQueue.take(); //Method assigned to retrieve and remove the head of the queue
            } catch (InterruptedException ie) {
                // An interrupt while waiting is logged, and the method then falls through to
                // return null.
                SdkLog.e(Log.getStackTraceString(ie));
            }
        }
        return null;
    }

    public TabActionWrapper getScheduledActionWrapper(Long venueId){
        // A wrapper stays in the map after it leaves the queue, so it can still be looked up here
        // until it is removed.
        return mTabActionWrapperMap.get(venueId);
    }

    public void removeActionWrapperFromMap(Long venueId){
        mTabActionWrapperMap.remove(venueId);
    }

    public void putTabActionResultToMap(Long venueId, TaskResult taskResult){
        mTabActionResultMap.put(venueId,taskResult);
    }

    public TaskResult getActionTabResultFromMap(Long venueId){
        return mTabActionResultMap.get(venueId);
    }

}
