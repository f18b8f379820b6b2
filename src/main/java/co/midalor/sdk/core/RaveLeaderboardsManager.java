/*
 * Declares score submission for a leaderboard key, reported through a completion listener.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

public interface RaveLeaderboardsManager {

	public void submitScore(String leaderboardKey, int score, RaveCompletionListener listener);

}
