package co.midalor.sdk.internal.net;

import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.util.logger.RaveLog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and queues Volley JSON requests to the Rave server at RaveSettings.General.ServerURL.
 * Each request carries the session id (header X-Rave-Sid) and application id (X-Rave-App).
 * The server answers {"data": {...}} on success and {"error": {"code": n, "message": "..."}} on
 * failure; the handler gets the data object or the error as a RaveException. A request that gets
 * no answer at all fails with RaveNoNetworkException (code 3).
 */
public class RaveServerGateway {

    private static final String TAG = RaveServerGateway.class.getSimpleName();

    private static RequestQueue sRequestQueue;

    public interface RaveServerJSONResponseHandler {
        public void onResponse(JSONObject data, RaveException err);
    }

    public RaveServerGateway(Context context) {
        synchronized (RaveServerGateway.class) {
            if (sRequestQueue == null) {
                sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
    }

    public JsonObjectRequest createJSONPOSTRequest(String path, JSONObject body, RaveServerJSONResponseHandler handler) {
        return createJSONRequest(Request.Method.POST, path, body, endingExpiredSession(handler));
    }

    public JsonObjectRequest createJSONPUTRequest(String path, JSONObject body, RaveServerJSONResponseHandler handler) {
        return createJSONRequest(Request.Method.PUT, path, body, endingExpiredSession(handler));
    }

    /**
     * The core managers send their own requests through the two above: a 205 answer (the session
     * is no longer valid) ends the session after the handler has the error, as RaveBaseManager
     * does for the API controllers' requests, which come through createJSONRequest.
     */
    private static RaveServerJSONResponseHandler endingExpiredSession(final RaveServerJSONResponseHandler handler) {
        return new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject data, RaveException err) {
                handler.onResponse(data, err);
                if (err != null && err.getErrorCode() == 205) {
                    ((RaveCoreAuthentication) MidaLor.authenticationManager).invalidSID(null);
                }
            }
        };
    }

    public JsonObjectRequest createJSONRequest(int method, String path, JSONObject body,
            final RaveServerJSONResponseHandler handler) {
        String url = RaveSettings.get(RaveSettings.General.ServerURL) + path;
        RaveLog.d(TAG, "Request " + method + " " + url);
        return new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject error = response.optJSONObject("error");
                if (error != null) {
                    handler.onResponse(null, RaveCoreSupport.createException(error.optInt("code"), error.optString("message")));
                } else {
                    JSONObject data = response.optJSONObject("data");
                    handler.onResponse(data != null ? data : new JSONObject(), null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.onResponse(null, toException(volleyError));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String sid = ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID();
                if (sid != null) {
                    headers.put("X-Rave-Sid", sid);
                }
                String appId = RaveSettings.get(RaveSettings.General.ApplicationID);
                if (appId != null) {
                    headers.put("X-Rave-App", appId);
                }
                return headers;
            }
        };
    }

    public void queueRequest(Request<?> request) {
        sRequestQueue.add(request);
    }

    private static RaveException toException(VolleyError volleyError) {
        if (volleyError.networkResponse == null) {
            return RaveCoreSupport.createException(3, "No network: " + volleyError);
        }
        try {
            JSONObject error = new JSONObject(new String(volleyError.networkResponse.data, "UTF-8")).getJSONObject("error");
            return RaveCoreSupport.createException(error.optInt("code"), error.optString("message"));
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            return RaveCoreSupport.createException(volleyError.networkResponse.statusCode,
                    "HTTP " + volleyError.networkResponse.statusCode);
        }
    }
}
