package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

/**
 * this is a facade for {@link RaveLeaderboardsManager}
 * 
 * {@link MidaLor}
 */
public class RaveLeaderboards {

    /**
     * Forwards to MidaLor.leaderboardsManager, which must be set before the call.
     */
    public static void submitScore(String leaderboardKey, int score, RaveCompletionListener listener) {
	MidaLor.leaderboardsManager.submitScore(leaderboardKey, score, listener);
    }

}
