/*
 * Singleton that starts promo-related background tasks and keeps one in-memory referral list. Each
 * request method builds a new task, passes it the caller's listener and runs it through the
 * instrumentation wrapper, so results arrive only through that listener and calls share no task
 * state. The referral list begins empty and changes only through its setter or by editing the list
 * the getter returns.
 */
package com.elvitro.tabbedoutsdk.controller;

import com.elvitro.tabbedoutsdk.capi.models.promo.Asset;
import com.elvitro.tabbedoutsdk.capi.models.promo.Referral;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.promo.MyReferralCodeTask;
import com.elvitro.tabbedoutsdk.task.promo.PromotionHistoryTask;
import com.elvitro.tabbedoutsdk.task.promo.ReferralTask;
import com.elvitro.tabbedoutsdk.task.promo.RewardHistoryTask;
import com.elvitro.tabbedoutsdk.task.promo.SharedContentTask;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class PromoController {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static PromoController ourInstance = new PromoController();
    private List<Referral> mReferralList;
    public static PromoController getInstance() {
        return ourInstance;
    }

    private PromoController() {
        mReferralList = new ArrayList<>();
    }

    /**
     * Use this method to apply a promo code
     * @param code Promo code to apply
     */

    public void applyPromoCode(String code,SdkAsyncTaskListener taskListener)
    {
        ReferralTask applyPromoTask = new ReferralTask(code,taskListener);
        // Empty varargs array: the task takes no execution parameters, and the code itself travels
        // through the constructor.
        Void[] voids = {};
        AsyncTaskInstrumentation.execute(applyPromoTask,voids);
       
    }

    /**
     * Use this method to asynchronously fetch user rewards
     */

    public void getRewards(SdkAsyncTaskListener taskListener)
    {
        RewardHistoryTask rewardHistoryTask = new RewardHistoryTask(taskListener);
        Void[] voids= {};
        AsyncTaskInstrumentation.execute(rewardHistoryTask,voids);
    }

    /**
     * Use this method to asynchronously fetch all promotions
     */


    public void getPromotions(SdkAsyncTaskListener taskListener)
    {
        PromotionHistoryTask promotionHistoryTask = new PromotionHistoryTask(taskListener);
        Void[] voids= {};
        AsyncTaskInstrumentation.execute(promotionHistoryTask,voids);
    }

    /**
     * Use this method to asynchronously fetch the current users promo code
     */

    public void getMyPromotion(SdkAsyncTaskListener taskListener)
    {
        MyReferralCodeTask myReferralCodeTask = new MyReferralCodeTask(taskListener);
        Void[] voids={};
        AsyncTaskInstrumentation.execute(myReferralCodeTask,voids);
    }

    public void getSharedContent(Asset asset, SdkAsyncTaskListener taskListener)
    {
        SharedContentTask sharedContentTask = new SharedContentTask(taskListener);
        // Unlike the other requests, the asset is passed as the single execute parameter instead
        // of through the constructor.
        Asset[] asset_array = {asset};
        AsyncTaskInstrumentation.execute(sharedContentTask, asset_array);
    }

    /**
     * Returns the stored list itself, so callers' edits change the controller's state.
     */
    public List<Referral> getReferralList() {
        return mReferralList;
    }

    /**
     * Swaps the reference outright; a null argument makes the getter return null.
     */
    public void setReferralList(List<Referral> referralList) {
        this.mReferralList = referralList;
    }

}
