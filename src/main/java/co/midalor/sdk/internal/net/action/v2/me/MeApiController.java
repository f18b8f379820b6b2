/*
 * Builds requests about the current user and turns their answers into calls on the result
 * processor. Each method first assembles its JSON body; if that throws, it reports an ErrorEntity
 * with code 0 and the exception message and returns without sending. Otherwise it hands method,
 * path, body and a ResponseParser to the inherited send, and the parser turns the answer's data
 * object into one typed callback on getResultProcessor(). createErrorEntity picks the error type
 * by path, so Facebook-bound requests report FacebookErrorEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import android.util.Base64;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookErrorEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetMeResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ContainerForUserEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.controllers.AbsApiController;
import co.midalor.sdk.internal.net.controllers.ManagersController;

import com.android.volley.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests about the current user ("me"). Files (profile image, media) are sent base64 encoded
 * in the JSON body.
 */
public class MeApiController extends AbsApiController<IMeApiResponseProcessor> {

    public MeApiController(ManagersController managersController) {
        super(managersController);
    }

    /** GET /me: the current user. */
    public void getMe() {
        // A GET carries no body, so null is passed and nothing can fail before sending.
        send(Request.Method.GET, "/me", null, new ResponseParser() {
            @Override
            public void parse(JSONObject data) throws JSONException {
                // getJSONObject throws JSONException when the data has no "user" object, and parse
                // passes that out instead of calling GetMe.
                getResultProcessor().GetMe(new GetMeResponseEntity(
                        new ContainerForUserEntity(parseUser(data.getJSONObject("user")))));
            }
        });
    }

    /** POST /me/profile_image {"filename", "image"}: answers with the changed user. */
    public void postProfileImage(String imagePath) {
        JSONObject body = new JSONObject();
        try {
            // Only the file's name goes in the body: "/sdcard/pics/me.png" is sent as "me.png".
            body.put("filename", new File(imagePath).getName());
            // A missing or unreadable file throws IOException here, which the catch below turns
            // into an Error callback.
            body.put("image", readBase64(imagePath));
        } catch (JSONException | IOException e) {
            // Code 0 marks a failure before any request was made; this path never reaches
            // PostMeProfileImageUpload.
            getResultProcessor().Error(new ErrorEntity(0, e.getMessage()));
            return;
        }
        send(Request.Method.POST, "/me/profile_image", body, new ResponseParser() {
            @Override
            public void parse(JSONObject data) throws JSONException {
                getResultProcessor().PostMeProfileImageUpload(new PutMeResponseEntity(
                        new ContainerForUserEntity(parseUser(data.getJSONObject("user")))));
            }
        });
    }

    /** POST /me/facebook/brag {"access_token", "message"}. */
    public void postFbBrag(String token, String message) {
        JSONObject body = new JSONObject();
        try {
            body.put("access_token", token);
            body.put("message", message);
        } catch (JSONException e) {
            getResultProcessor().Error(new ErrorEntity(0, e.getMessage()));
            return;
        }
        send(Request.Method.POST, "/me/facebook/brag", body, new ResponseParser() {
            @Override
            public void parse(JSONObject data) {
                // The data object is passed through unparsed.
                getResultProcessor().PostFbBrag(new BaseResponseEntity<JSONObject>(data));
            }
        });
    }

    /**
     * POST /me/contacts {"app_uuid", "source", "access_token" (the source's extra data), and the
     * contacts under the post field's name}.
     */
    public void postContacts(String appUuid, ContactsSource source, ContactsPostField field, List<String> contacts) {
        JSONObject body = new JSONObject();
        try {
            body.put("app_uuid", appUuid);
            body.put("source", source.getServerName());
            // putOpt leaves the key out when the source has no extra data; the extra data is a
            // field of the shared enum constant, so the value sent is whatever was last set on
            // that constant by any caller.
            body.putOpt("access_token", source.getExtraData());
            // The list goes under the field's JSON name: EMAILS with ["c1", "c2"] gives "emails":
            // ["c1", "c2"].
            body.put(field.getFieldName(), new JSONArray(contacts));
        } catch (JSONException e) {
            getResultProcessor().Error(new ErrorEntity(0, e.getMessage()));
            return;
        }
        send(Request.Method.POST, "/me/contacts", body, new ResponseParser() {
            @Override
            public void parse(JSONObject data) {
                getResultProcessor().PostContacts(new BaseResponseEntity<JSONObject>(data));
            }
        });
    }

    /** POST /me/facebook/post {"access_token", "message", "filename", "media"}. */
    public void postFacebookMessageWithMedia(String token, String message, String mediaPath) {
        JSONObject body = new JSONObject();
        try {
            body.put("access_token", token);
            body.put("message", message);
            body.put("filename", new File(mediaPath).getName());
            body.put("media", readBase64(mediaPath));
        } catch (JSONException | IOException e) {
            getResultProcessor().Error(new ErrorEntity(0, e.getMessage()));
            return;
        }
        send(Request.Method.POST, "/me/facebook/post", body, new ResponseParser() {
            @Override
            public void parse(JSONObject data) {
                getResultProcessor().PostFacebookMessageWithMedia(new BaseResponseEntity<JSONObject>(data));
            }
        });
    }

    /**
     * Requests that went on to Facebook report their errors as FacebookErrorEntity, so a token
     * error can log the Facebook plugin out.
     */
    @Override
    protected ErrorEntity createErrorEntity(String path, RaveException err) {
        // Only paths under /me/facebook/, such as /me/facebook/brag and /me/facebook/post, get a
        // FacebookErrorEntity; /me/contacts falls through to the base entity.
        return path.startsWith("/me/facebook/") ? new FacebookErrorEntity(err.getErrorCode(), err.getMessage())
                : super.createErrorEntity(path, err);
    }

    private static String readBase64(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            // The buffer is sized from the file's length at the moment reading starts.
            byte[] bytes = new byte[(int) new File(path).length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so it loops: a 10-byte file read as 6 and
            // then 4 ends with off at 10, and a stream that ends early stops the loop with off
            // below the length.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            // Only the first off bytes are encoded, and NO_WRAP keeps line breaks out of the
            // base64 text placed in the JSON string.
            return Base64.encodeToString(bytes, 0, off, Base64.NO_WRAP);
        } finally {
            // Closing in finally releases the file even when a read throws.
            in.close();
        }
    }
}
