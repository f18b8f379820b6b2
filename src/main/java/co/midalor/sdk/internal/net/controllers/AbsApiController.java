/*
 * Base for controllers that send requests to the Rave server and report on two separate channels:
 * a typed result processor and an operation callback. send finds the gateway of the RAVE server
 * through the ManagersController and queues a JSON request. The response handler then sends any
 * error to the processor's Error method, or passes the data to the caller's ResponseParser.
 * parseUser and its helpers turn a server user object into a User, turning absent keys and JSON
 * null into null. The handler calls the processor with no null check, so setResultProcessor has to
 * run before an answer arrives.
 */
package co.midalor.sdk.internal.net.controllers;

import android.text.format.Time;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.ServerType;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the API controllers: sends a request to the Rave server, turns the answer into a
 * response entity for the result processor, and relays what the manager publishes to the
 * operation callback.
 */
public abstract class AbsApiController<E extends IBaseResponseProcessor> {

    protected final ManagersController mManagersController;
    /**
     * Read when the answer arrives inside send's handler, not when the request is queued, so a
     * processor set later still receives it.
     */
    private E mResultProcessor;
    /**
     * Separate from the result processor: only publishOperationResult and publishError use it.
     */
    private IOperationManager.IOperationCallback mOperationCallback;

    /**
     * Turns the data of a successful answer into a call on the result processor.
     */
    protected interface ResponseParser {
        /**
         * Called only for answers without an error; a JSONException it throws is reported as an
         * ErrorEntity with code 0.
         */
        void parse(JSONObject data) throws JSONException;
    }

    public AbsApiController(ManagersController managersController) {
        mManagersController = managersController;
    }

    public void setResultProcessor(E resultProcessor) {
        mResultProcessor = resultProcessor;
    }

    public E getResultProcessor() {
        return mResultProcessor;
    }

    public void setOperationCallback(IOperationManager.IOperationCallback operationCallback) {
        mOperationCallback = operationCallback;
    }

    /**
     * Does nothing when no operation callback is set.
     */
    public void publishOperationResult(int operationCode, Object result) {
        if (mOperationCallback != null) {
            mOperationCallback.publishResult(operationCode, result);
        }
    }

    /**
     * Does nothing when no operation callback is set.
     */
    public void publishError(int errorCode, String message) {
        if (mOperationCallback != null) {
            mOperationCallback.error(errorCode, message);
        }
    }

    /**
     * Sends the request; a failure, or an answer the parser cannot read, reaches the processor's
     * Error callback.
     */
    protected void send(int method, final String path, JSONObject body, final ResponseParser parser) {
        // The gateway is looked up on every send, so each request uses whatever RAVE server the
        // service manager holds at that moment.
        RaveServerGateway gateway = mManagersController.getServiceManager().getServer(ServerType.RAVE).getGateway();
        gateway.queueRequest(gateway.createJSONRequest(method, path, body, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject data, RaveException err) {
                // A transport or server failure goes to the processor as an ErrorEntity from
                // createErrorEntity, and the parser is not called.
                if (err != null) {
                    mResultProcessor.Error(createErrorEntity(path, err));
                    return;
                }
                try {
                    parser.parse(data);
                } catch (JSONException e) {
                    // A malformed answer becomes code 0 with the parse exception's message.
                    mResultProcessor.Error(new ErrorEntity(0, e.getMessage()));
                }
            }
        }));
    }

    /**
     * Subclasses can override this to map errors by path; the base ignores path and copies the
     * exception's code and message.
     */
    protected ErrorEntity createErrorEntity(String path, RaveException err) {
        return new ErrorEntity(err.getErrorCode(), err.getMessage());
    }

    /**
     * Reads a user object as the server sends it (uuid, display_name, fb_uid, ...).
     */
    protected static User parseUser(JSONObject json) {
        User user = new User();
        user.setUuid(optString(json, "uuid"));
        user.setUsername(optString(json, "username"));
        user.setDisplayName(optString(json, "display_name"));
        user.setEmail(optString(json, "email"));
        user.setName(optString(json, "name"));
        user.setFbUid(optString(json, "fb_uid"));
        user.setGplusUid(optString(json, "gplus_uid"));
        user.setThirdPartyId(optString(json, "third_party_id"));
        user.setTwUid(optString(json, "tw_uid"));
        user.setState(optString(json, "state"));
        user.setGender(optString(json, "gender"));
        user.setPImageUrl(optString(json, "profile_image_url"));
        // Each date goes through parseDate, so a missing value or the 1900-01-01 sentinel becomes
        // null.
        user.setBirthdate(parseDate(optString(json, "birthdate")));
        user.setCreateAt(parseDate(optString(json, "created_at")));
        user.setUpdateAt(parseDate(optString(json, "updated_at")));
        // Stays null when the key is absent, so unknown differs from false; a JSON null value that
        // is present reads as false through optBoolean.
        user.setIsConfirmed(json.has("is_confirmed") ? json.optBoolean("is_confirmed") : null);
        user.setSourceGameId(optString(json, "source_game_id"));
        user.setSourcePublisherId(optString(json, "source_publisher_id"));
        user.setUsernameState(optString(json, "username_state"));
        return user;
    }

    protected static String optString(JSONObject json, String key) {
        // isNull is true both for an absent key and for JSON null, so either gives null instead of
        // optString's fallback text.
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * RFC 3339 dates; "1900-01-01" means none.
     */
    private static Date parseDate(String value) {
        // The sentinel is compared as an exact string, so the same day written with a time part is
        // parsed as a normal date.
        if (value == null || value.equals("1900-01-01")) {
            return null;
        }
        Time time = new Time();
        // parse3339 returns true when it holds the result in UTC; the value is then expressed in
        // the device's default zone, keeping the same instant, before the conversion to
        // milliseconds.
        if (time.parse3339(value)) {
            time.switchTimezone(TimeZone.getDefault().getID());
        }
        // An input that parse3339 cannot read throws TimeFormatException, which is unchecked.
        return new Date(time.toMillis(false));
    }
}
