/*
 * Records leaderboard scores. submitScore checks login state, stores the score in the local cache
 * once logged in, then finishes at once for guests, posts without waiting when offline, or posts
 * and reports the server result. submitScoreDirect builds the JSON body, queues a POST with the
 * persistent retry policy and mirrors the score to each plugin named in the
 * DataMirror.Leaderboards setting.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveLeaderboardsManager;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveLeaderboardsManagerImpl extends RaveCoreSupport implements RaveLeaderboardsManager, RaveCoreLeaderboards {

	public RaveLeaderboardsManagerImpl(Context context) {
		super(context);
	}

	@Override
	public void submitScore(String board, int score, RaveCompletionListener raveCompletionListener) {
		// Throws a RuntimeException before anything is saved if Rave is not initialized.
		assertInitialized();

		//Always save to local DB
		//If guest... this is all we'll do
		//If offline, submit without waiting for the server
		//If online, then we hit the server

		if(!MidaLor.isLoggedIn()) {
			// Nothing is cached locally when not logged in; the listener only receives the error.
			callSafely("RaveLeaderboardsManager", raveCompletionListener, new RaveException("Not logged in"));
		} else {
			//Save into local db
	        MidaLor.getManager().getMeManager().getCache().saveScoreToLocalLB(board, score);
	        
	        if(MidaLor.isLoggedInAsGuest()) {
	        	callSafely("RaveLeaderboardsManager", raveCompletionListener, null);
	        } else if(MidaLor.isOfflineMode()) {
	        	// A null listener drops the server outcome, so the caller is told of success at
	        	// once, before the request finishes.
	        	this.submitScoreDirect(board, score, new java.util.Date(), null);
	        	callSafely("RaveLeaderboardsManager", raveCompletionListener, null);
	        } else {
	        	// Here the listener completes only from the response handler, with the server's
	        	// exception or null.
	        	this.submitScoreDirect(board, score, new java.util.Date(), raveCompletionListener);
	        }
		}
	}
	
	public void submitScoreDirect(final String board, final int score, java.util.Date date,
			final RaveCompletionListener raveCompletionListener) {
		JSONObject jobj;
        try {
        	// For score 120 the body is {"leaderboard":{"score":120,"timestamp":...}}, with the
        	// timestamp as UTC RFC 3339 text from toServerDate.
        	jobj = new JSONObject().put("leaderboard", new JSONObject().put("score", score).put("timestamp", toServerDate(date)));
		} catch (JSONException e) {
			// A JSON failure returns before any request is queued or any plugin is mirrored.
			callSafely("RaveLeaderboardsManager", raveCompletionListener, new RaveException(e));
			return;
		} 
        // The board name is formatted into the path, e.g. "weekly" gives
        // "/me/application/leaderboards/weekly/scores".
        JsonObjectRequest req = this.getServerGateway().createJSONPOSTRequest(
        		String.format("/me/application/leaderboards/%s/scores", board),
                jobj, new RaveServerGateway.RaveServerJSONResponseHandler() {

			@Override
			public void onResponse(JSONObject jobj, RaveException e) {
				callSafely("RaveLeaderboardsManager", raveCompletionListener, e);
			}
        
        });
        // 2500 ms initial timeout, up to 10 retries, default backoff multiplier.
        req.setRetryPolicy(getPersistentRetryPolicy());
        MidaLor.getManager().getServerGateway().queueRequest(req);
        
        //Mirror the score to the configured plugins
		List<String> names = RaveSettings.getAsList(RaveSettings.DataMirror.Leaderboards);
		// Mirroring runs right after queueing, without waiting for the server; a null setting
		// skips it.
		if(names != null) {
			RaveConnectPlugin plugin;
			for(String pluginKeyName : names) {
				plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
				if(plugin == null) {
					// A missing plugin is logged and skipped so the remaining mirrors still run.
					RaveLog.e("RaveLeaderboardsManager", "Listed mirror plugin for leaderboards is not found [" + pluginKeyName + "]");
					continue;
				}
				// The mirror gets no listener, so its results never reach the caller.
				plugin.mirrorSubmitScore(board, score, null);
			}
		}
	}

}
