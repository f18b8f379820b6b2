/*
 * Passes a merge user and a decision listener to a policy.
 */
package co.midalor.sdk.core;

public interface RaveMergePolicy {

    public interface RaveMergeDecisionListener {

    }

    public void makeUserMergeDecision(RaveMergeUser user, RaveMergeDecisionListener listener);

}
