package com.elvitro.tabbedoutsdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.inf.Constants;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.storage.SecureIntegration;
import com.elvitro.tabbedoutsdk.toa_clientapi.toa_api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.RequestLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * Utility class related to HTTP calls
 * @hide
 */
public class HttpUtils {
    /**
     * Tag used only for the encoding failure in withQuery; the rest of this class logs through
     * SdkLog.
     */
    private static final String HTTP_UTILS_TAG = "HTTP Utils";

    /**
     * Generates a URL String based on the API URI.
     * @param serviceURI - The API URI.
     * @return A String of the URL Based on the API URI.
     * @throws IOException - Thrown if the MIS host name could not be
     * obtained.
     */
    public static String generateCybeTecURI(String serviceURI)
            throws IOException {
        // Recovers the service's URI.
        String uri = generateCybeTecURI(serviceURI, 443, false);
        // This overload always uses port 443 and the configured MIS location. The principal
        // location is reachable only through the private overload.
        SdkLog.i("********************************Request URI = " + uri);
        return uri;
    }

    /**
     * Generates a CybeTec request URI String which includes the protocol,
     * host name, port and HTTP query URI.
     * @param serviceURI - The API service path.
     * @param port - The API port.
     * @param principalMisHost - When true, the principal MIS location is
     * used; otherwise, the configured MIS location.
     * @return A String containing the CybeTec URI.
     * @throws IOException - Thrown if the host name was not obtained
     * successfully.
     */
    private static String generateCybeTecURI(String serviceURI, int port,
                                               boolean principalMisHost)
            throws IOException {
        StringBuilder uri = new StringBuilder();

        // Creates the CybeTec Service URI.
        uri.append("https://");

        // The integration returns the host by filling the StringBuffer passed in, not through a
        // return value.
        SecureIntegration secureIntegration =
                SecureIntegration.sharedSecureIntegration();

        // Receives the MIS host name from the Integration library.
        StringBuffer misHostName = new StringBuffer();
        
        if (principalMisHost) {
            toa_api integration = secureIntegration.getIntegration();
            
            // The result code is only logged. Success is judged by whether the buffer was filled.
            int result = integration.getPrincipalMISLocation(misHostName);
            SdkLog.i(String.format(Locale.US, 
                    "getPrincipalMISLocation() Result = %d", result));
        } else {
            // Retrieves the MIS location from the Integration library.
            int locationCall = secureIntegration.getIntegration().
                    getConfigMISLocation(misHostName);
            SdkLog.i(String.format(
                    Locale.US,
                    "getConfigMISLocation() Result = %d",
                    locationCall));
        }

        // Validates the host name.
        if ((0 == misHostName.length()) && !SandboxController.getInstance().isActive()) {
            // An empty host is rejected unless the sandbox controller is active. The message
            // records only which location source was asked.
            throw new IOException(String.format(
                    Locale.US,
                    "usePrincipalMisHost was %s",
                    principalMisHost ? "true" : "false"));
        }
        
        // Sets the host name to build the URL.
        switch (BuildUtils.getEnvironmentType()) {
            // In SANDBOX, DEV and QA builds the fixed host replaces whatever the integration
            // returned. The principal flag then has no effect on the host.
            case SANDBOX:
                // Overrides the host for the sandbox environment.
                misHostName.delete(0, misHostName.length());
                misHostName.append(System.getProperty("cybetec.standin.host", "sandbox-capi.service.example"));
                SdkLog.i("changed url: " + misHostName.toString());
                break;
            case DEV:
                // Overrides the host for the dev environment.
                misHostName.delete(0, misHostName.length());
                misHostName.append("dev.mis.service.example");
                SdkLog.i("changed url: " + misHostName.toString());
                break;
            case QA:
                // Overrides the host for the qa environment.
                misHostName.delete(0, misHostName.length());
                misHostName.append("qa.mis.service.example");
                SdkLog.i("changed url: " + misHostName.toString());
                break;
            // Other environment types keep the host from the integration.
            default:
                // Do not change the URL.
                break;
        }

        // Adds the host to the request URI.
        uri.append(misHostName);
        // Adds the port to request URI.
        uri.append(":").append(port);
        // Adds service's path to request URI.
        if (!serviceURI.startsWith("/")) {
            // A slash is inserted only when the path lacks one, so "/x" and "x" both give ".../x".
            // An empty path gives a trailing "/", and a null path throws at startsWith.
            uri.append("/");
        }
        uri.append(serviceURI);
        return uri.toString();
    }

    /**
     * Gets a list of all the HTTP Headers needed in HTTP Calls
     * @param context - Context of the class that is calling this method, used
     * to get the build version name
     * @return a List of BasicHeaders that are necessary to put in HTTP calls to the
     * CybeTec servers
     */
    public static List<BasicHeader> getHttpHeaders(Context context) {
        // The peer ID header, when present, always comes first. A null context yields at most that
        // one header.
        List<BasicHeader> headers = new ArrayList<BasicHeader>();
        BasicHeader peerHeader = getClientPeerIDHeader();
        if (peerHeader != null) {
            headers.add(peerHeader);
        }
        if (context != null) {
            headers.add(getClientVersionHeader(context));
            headers.add(getClientUDIDHeader(context));
            headers.add(getClientCookieHeader());
            headers.add(getJsonHeader());
            // This adds client ID and secret, plus a Bearer header only when a user with a token
            // is logged in.
            headers.addAll(getOAuthHeaders(context));
            // A new correlation ID is generated on every call, so each header list carries its own
            // ID.
            headers.add(getCorrelationIdHeader());
        }
        return headers;
    }

    /**
     * Gets the HttpHeader to put the Peer ID in the Http Request.
     * @return The HttpHeader with the Peer ID or null if the SDK does not
     * have a Peer ID set.
     */
    public static BasicHeader getClientPeerIDHeader() {
        BasicHeader peerIDHeader = null;

        // Recovers user's peer ID.
        StringBuffer stringBuffer = new StringBuffer();
        SecureIntegration.sharedSecureIntegration().getIntegration()
                .getPeerid(stringBuffer);
        // The header is built only when the integration wrote a non-empty peer ID, so callers must
        // handle null.
        if (stringBuffer.toString().length() > 0) {
            peerIDHeader = new BasicHeader("TO_CLIENTID", stringBuffer.toString());
        }
        return peerIDHeader;
    }

    /**
     * Gets the HttpHeader to put in the Http Header indicating the version of
     * the CybeTec SDK.
     * @param context The user's context, used for retrieving the app's version
     * name.
     * @return A BasicHeader representing the client version header.
     */
    public static BasicHeader getClientVersionHeader(Context context) {
        String buildVersionName = BuildUtils.getVersionName(context);
        // A version name "2.3.1" gives "Android_2.3.1".
        String clientVersion = String.format(Locale.US, "%s_%s", "Android", buildVersionName);

        return new BasicHeader("TO_CLIENT_VERSION", clientVersion);
    }

    /**
     * Gets the HttpHeader to put in the Http Header indicating the user Device
     * UDID (Android ID)
     * @param context The user's context, used for retrieving the Android ID.
     * @return A BasicHeader containing the user's Android ID
     */
    public static BasicHeader getClientUDIDHeader(Context context) {
        return new BasicHeader("UDID", DeviceUtils.getDeviceId(context));
    }

    /**
     * Gets the HttpHeader for the cookie header, used to identify the SDK User Agent
     * @return A BasicHeader representing a cookie
     */
    public static BasicHeader getClientCookieHeader() {
        BasicHeader clientCookieHeader =
                new BasicHeader(
                        Constants.HEADER_BUILD_COOKIE_NAME,
                        Constants.HEADER_BUILD_COOKIE_VALUE);
        return clientCookieHeader;
    }

    /**
     * Gets the HttpHeader for the Content-Type header, which is used to say
     * the content type of the Http Request
     * @return A BasicHeader whose value is the type of the Http Request content
     * body.
     */
    public static BasicHeader getJsonHeader() {
        return new BasicHeader("Content-Type", "application/json");
    }

    /**
     * Gets the HttpHeader for the Authorization header, which has the value
     * used to send the OAuth access token.
     * @param accessToken - The user's current access token.
     * @return A BasicHeader with the OAuth "Bearer" token.
     */
    public static BasicHeader getBearerHeader(String accessToken) {
        // The token is concatenated as-is; getOAuthHeaders calls this only with a non-null token.
        return new BasicHeader("Authorization", "Bearer " + accessToken);
    }

    /**
     * Gets a list of the authentication headers for the request.
     * @param context - The user's context (not used).
     * @return A list with the client id and client secret headers, plus the
     * access token header when a user is logged in.
     */
    public static List<BasicHeader> getOAuthHeaders(Context context) {
        List<BasicHeader> headers = new ArrayList<BasicHeader>();

        // Gets the client credentials from the SDK configuration.
        String clientIdValue = SdkConfigController.getInstance().getClientID();
        String clientSecretValue = SdkConfigController.getInstance().getClientSecret();
        BasicHeader clientIdHeader = new BasicHeader("CLIENT_ID", clientIdValue);
        BasicHeader clientSecretHeader = new BasicHeader("CLIENT_SECRET", clientSecretValue);
        headers.add(clientIdHeader);
        headers.add(clientSecretHeader);

        String accessToken = null;
        // No current user, or a user without an access token, leaves only the client credential
        // headers.
        UserAccount currentUser = UserController.getInstance().getCurrentUser();
        if (currentUser != null) {
            accessToken = currentUser.getAccessToken();
        }

        if (accessToken != null) {
            headers.add(getBearerHeader(accessToken));
        }

        return headers;
    }

    public static BasicHeader getCorrelationIdHeader() {
        // A random UUID is created per call; nothing caches or reuses it.
        String uuid = UUID.randomUUID().toString();
        return new BasicHeader("X-Correlation-Id", uuid);
    }

    /**
     * This returns an HTTP request as a string, including its headers and,
     * for POST requests, its parameters and entity (if any).
     * @param request - The http request to stringify.
     * @param includeEntity - Flag that indicates whether we should do entity.
     * @return A String containing the Stringed Http Request. When request is
     * null, will return is "null".
     */
    public static String getRequestAsString(HttpRequest request,
                                            boolean includeEntity) {
        // Output starts with ": " and a newline, then separator-framed blocks, and always ends
        // with the end separator, even for a null request.
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(": \n");
        strbuf.append(addSeparator("Http Request Start :"));

        if (request == null) {
            strbuf.append("null");
        } else {
            strbuf.append("\n");

            // gets the request line.
            RequestLine reqLine = request.getRequestLine();

            // prints the request info.
            String info = "Method : " + reqLine.getMethod() + "\n"
                    + "Protocol Version : "
                    + reqLine.getProtocolVersion().toString() + "\n"
                    + "URI : " + reqLine.getUri() + "\n";
            strbuf.append(info);

            // prints the headers.
            strbuf.append(addSeparator("Headers :"));
            // One header per line with a leading space; "NONE" when the request has none.
            Header headArray[] = request.getAllHeaders();

            if (headArray.length == 0) {
                strbuf.append("NONE");
            }

            for (Header header : headArray) {
                strbuf.append(" \n" + header.toString());
            }
            strbuf.append("\n");

            // Only HttpPost instances get entity output. Other entity-enclosing requests show just
            // the request line and headers.
            if (request instanceof HttpPost) {
                if (!includeEntity) {
                    strbuf.append(addSeparator("do not show entity"));
                } else {
                    HttpPost post = (HttpPost) request;
                    HttpEntity entity = post.getEntity();

                    if (entity != null) {
                        try {
                            // URLEncodedUtils.parse returns pairs only for form-urlencoded
                            // content. A JSON body yields an empty list, so "NONE" is printed
                            // before the JSON text.
                            List<NameValuePair> parameterList = new ArrayList<>(
                                    URLEncodedUtils.parse(entity));
                            // Print out the parameters
                            if (parameterList != null) {
                                strbuf.append(addSeparator("Parameters :"));
                                strbuf.append("\n");

                                if (parameterList.size() == 0) {
                                    strbuf.append("NONE\n");
                                }

                                for (NameValuePair parameterCurrent : parameterList) {
                                    info = parameterCurrent.getName() + " : "
                                            + parameterCurrent.getValue()
                                            + " \n";
                                    strbuf.append(info);
                                }
                            }

                            // Print out the entity
                            InputStream input = entity.getContent();
                            // Reading the content consumes a non-repeatable entity, which then
                            // cannot be read again when the request is sent.
                            BufferedReader br = new BufferedReader(
                                    new InputStreamReader(input, "UTF-8"));

                            strbuf.append(addSeparator("Entity json :"));
                            String line = br.readLine();
                            while (line != null) {
                                strbuf.append(line + "\n");
                                line = br.readLine();
                            }
                            br.close();
                            input.close();
                        } catch (Exception ex) {
                            // A read failure is logged, and whatever text was already appended is
                            // kept.
                            SdkLog.e(Log.getStackTraceString(ex));
                        }
                    } else {
                        // Reached only when the POST entity is null. EntityUtils.toString rejects
                        // a null entity, so the catch writes the fallback after the separator
                        // already added.
                        try {
                            HttpEntityEnclosingRequest enclosingRequest =
                                    (HttpEntityEnclosingRequest) request;
                            HttpEntity e = enclosingRequest.getEntity();
                            strbuf.append(addSeparator("Entity json :"));
                            strbuf.append(EntityUtils.toString(e, "UTF-8") + "\n");
                        } catch (Exception ex) {
                            strbuf.append("No parameters/entity. \n");
                        }
                    }
                }
            }
        }

        strbuf.append(addSeparator("Http Request End"));
        strbuf.append("\n");

        return strbuf.toString();
    }

    /**
     * This returns the HTTP response as a string.
     * @param response - The http response to stringify.
     * @param includeEntity - Flag that indicates whether we should do entity.
     * @return The http response, as a string. Returns "null" if the response is
     * null.
     */
    public static String getResponseAsString(HttpResponse response,
                                             boolean includeEntity) {
        // Same framing as getRequestAsString.
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(": \n");
        strbuf.append(addSeparator("Http Response start:"));
        String info;

        if (response == null) {
            strbuf.append("null");
        } else {
            // prints the line.
            if (response.getStatusLine() != null) {
                // A null status line is reported as "null" instead of failing.
                info = "\nStatus code = "
                        + response.getStatusLine().getStatusCode();
                strbuf.append(info);
            } else {
                strbuf.append("\nStatus code = null");
            }

            strbuf.append("\n");

            // prints the headers.
            strbuf.append(addSeparator("Headers :"));
            Header headArray[] = response.getAllHeaders();

            if (headArray.length == 0) {
                strbuf.append("NONE ");
            }

            for (Header header : headArray) {
                strbuf.append(" \n" + header.toString());
            }

            strbuf.append(" \n");

            if (!includeEntity) {
                strbuf.append(addSeparator("do not show entity"));
            } else {
                // prints the entity.
                strbuf.append(addSeparator("Entity :"));
                try {
                    // Reading the body consumes a non-repeatable response entity, leaving nothing
                    // for the caller. A null entity throws and takes the error branch.
                    String entity = EntityUtils.toString(response.getEntity(),
                            "UTF-8");
                    if (TextUtils.isEmpty(entity)) {
                        // An empty body is reported differently from a failure to read it.
                        strbuf.append("No parameters/entity. \n");
                    } else {
                        strbuf.append(entity + "\n");
                    }
                } catch (Exception ex) {
                    strbuf.append("No parameters/entity error. \n");
                }
            }
        }

        strbuf.append(addSeparator("Http Response end"));
        strbuf.append("\n");

        return strbuf.toString();
    }

    /**
     * Adds a separator before and after a block of information, for keeping the
     * code better formatted.
     * @param title The information block that needs to be separated.
     * @return Separator.
     */
    private static String addSeparator(String title) {
        String separator = "-----------";
        // "Headers :" gives "----------- Headers : -----------" plus a newline. A null or empty
        // title gives only the dashes and a newline.
        return TextUtils.isEmpty(title) ? separator + "\n" : separator + " "
                + title + " " + separator + "\n";
    }

    /**
     * This returns the HTTP connection request as a string.
     * @param connection - The http connection.
     * @return A string representing the Http request information.
     */
    public static String getHttpConnectionRequestParametersAsString(
            HttpURLConnection connection) {
        // This uses fixed markers instead of addSeparator. The end marker is written only when the
        // connection is non-null.
        StringBuilder strbuf = new StringBuilder();
        strbuf.append(": \n");
        strbuf.append("----------- http connection request start: \n");
        if (connection == null) {
            strbuf.append("Connection is null\n");
        } else {
            strbuf.append("URL : " + connection.getURL().toString() + "\n");
            strbuf.append("METHOD : " + connection.getRequestMethod() + "\n");
            // getRequestProperties throws IllegalStateException once the connection is open, so
            // call this before connecting.
            if (connection.getRequestProperties() == null) {
                strbuf.append("no request properties\n");
            } else {
                if (connection.getRequestProperties().keySet() == null) {
                    strbuf.append("no key set\n");
                } else {
                    if (connection.getRequestProperties().keySet().size() == 0) {
                        strbuf.append("keyset size = 0\n");
                    }
                    for (String key : connection.getRequestProperties().keySet()) {
                        // Null keys are reported instead of being printed with their values.
                        if (key != null) {
                            if (connection.getRequestProperties().get(key).size() == 0) {
                                strbuf.append(key + ": size is 0\n");
                            }
                            for (String value : connection.getRequestProperties()
                                    .get(key)) {
                                strbuf.append(key + " : " + value + "\n");
                            }
                        } else {
                            strbuf.append("header is null\n");
                        }
                    }
                }
            }
            strbuf.append("----------- http connection request end. \n");
        }

        return strbuf.toString();
    }

    /**
     * Appends query parameters to the given URI.
     * @param uri - The URI to append the parameters to.
     * @return The resulting URI.
     */
    public static String withQuery(String uri) {
        // A null map returns the URI unchanged.
        return withQuery(uri, null);
    }

    /**
     * Appends query parameters to the given URI.
     * @param uri - The URI to append the parameters to.
     * @param queryParams - A list of query parameters (( key, value ) pairs.)
     * @return The resulting URI.
     */
    public static String withQuery(String uri, Map<String, String> queryParams) {
        String result = uri;

        // The first pair always starts with '?', so uri must not already hold a query. Pairs
        // follow map iteration order. For example, {"a":"1 2","b":"x&y"} gives "?a=1+2&b=x%26y".
        // An empty map leaves the URI unchanged, and a null value throws.
        if (queryParams != null) {
            StringBuilder queryBuilder = new StringBuilder();
            char prefix = '?';
            for (Map.Entry<String, String> query : queryParams.entrySet()) {
                queryBuilder.append(prefix);
                prefix = '&';

                try {
                    queryBuilder.append(URLEncoder.encode(query.getKey(), "UTF-8"));
                    queryBuilder.append('=');
                    queryBuilder.append(URLEncoder.encode(query.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    // UTF-8 is always supported on the platform, so this is not expected to run.
                    // The '?' or '&' has already been appended by then.
                    Log.e(HTTP_UTILS_TAG, ex.toString());
                }
            }
            result = uri + queryBuilder.toString();
        }

        return result;
    }
}
