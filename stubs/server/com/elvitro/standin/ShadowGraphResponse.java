/*
 * Stand-in for the Facebook Graph API (graph.facebook.com) as facebook-android-sdk 4.5.0 reaches it: the SDK reads
 * every Graph answer in GraphResponse.fromHttpConnection. This Robolectric shadow (named in
 * src/test/resources/robolectric.properties) answers there, without the network, from the Facebook identity
 * stand-in: GET me gives the signed-in user's requested fields; a bad token or any other call gives the Graph API's
 * error.
 * Test scope: used by the tests and the start command, never compiled into the app.
 */
package com.elvitro.standin;

import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "com.facebook.GraphResponse", isInAndroidSdk = false)
public class ShadowGraphResponse {

    @Implementation
    protected static List<GraphResponse> fromHttpConnection(HttpURLConnection connection, GraphRequestBatch requests) throws JSONException {
        // one request is answered with its object, a batch with {"code", "body"} per request
        JSONArray batch = new JSONArray();
        for (int i = 0; i < requests.size(); i++) {
            JSONObject answer = answer(requests.get(i));
            batch.put(new JSONObject().put("code", answer.has("error") ? 400 : 200).put("body", answer.toString()));
        }
        String body = requests.size() == 1 ? batch.getJSONObject(0).getString("body") : batch.toString();
        // no connection: the SDK then takes the answer's own code instead of asking the connection for it
        return ReflectionHelpers.callStaticMethod(GraphResponse.class, "createResponsesFromString",
                ClassParameter.from(String.class, body), ClassParameter.from(HttpURLConnection.class, null),
                ClassParameter.from(GraphRequestBatch.class, requests));
    }

    private static JSONObject answer(GraphRequest request) throws JSONException {
        String[] user = request.getAccessToken() == null ? null : FacebookStandIn.user(request.getAccessToken().getToken());
        if (user == null) {
            return error("Invalid OAuth access token.", "OAuthException", 190);
        }
        if (request.getHttpMethod() != HttpMethod.GET || !"me".equals(request.getGraphPath())) {
            return error("Unsupported " + request.getHttpMethod() + " request: " + request.getGraphPath(), "GraphMethodException", 100);
        }
        int space = user[1].indexOf(' ');
        JSONObject me = new JSONObject().put("id", user[0]).put("name", user[1]).put("email", user[2])
                .put("first_name", space < 0 ? user[1] : user[1].substring(0, space))
                .putOpt("last_name", space < 0 ? null : user[1].substring(space + 1));
        String fields = request.getParameters().getString("fields");
        if (fields == null) {
            return new JSONObject().put("id", user[0]).put("name", user[1]);
        }
        JSONObject answer = new JSONObject();
        for (String field : fields.split(",")) {
            answer.putOpt(field.trim(), me.opt(field.trim()));
        }
        return answer;
    }

    private static JSONObject error(String message, String type, int code) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
    }
}
