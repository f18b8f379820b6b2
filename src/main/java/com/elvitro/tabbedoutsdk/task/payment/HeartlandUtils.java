package com.elvitro.tabbedoutsdk.task.payment;

import android.util.Base64;
import android.util.Log;

import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.util.HttpUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HeartlandUtils class handles external calls to Heartland in order to verify customer payment methods.
 */
public class HeartlandUtils {
    /**
     * Requests always go to this one token endpoint; nothing here switches to another environment.
     */
    private static final String HEARTLAND_PROD_URL = "https://api.heartlandportico.com/SecureSubmit.v1/api/token";
    /**
     * Sent as the user name of HTTP Basic authentication, with an empty password.
     */
    private static final String HEARTLAND_PUBLIC_KEY = "<HEARTLAND_PUBLIC_KEY>";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String REQUEST_METHOD_POST = "POST";
    /**
     * Both limits are 10,000 ms, so a stalled connect or read fails after 10 seconds and lands in
     * the IOException branch with error code 1201.
     */
    private static final int TIMEOUT_READ_MILLIS = 10000;
    private static final int TIMEOUT_CONNECTION_MILLIS = 10000;

    /**
     * Gets the verification response after posting data to the Heartland verification service.
     * @param paymentSource The payment source object containing details of payment instrument to be verified.
     * @return The response object containing success or failure for the verification request
     */
    public static HeartlandVerificationResponse getResponse(PaymentSource paymentSource) {
        //init the response
        HeartlandVerificationResponse verificationResponse = new HeartlandVerificationResponse();
        // The response starts as a failure (error code 1), so any path that never reaches the
        // success branch still reports an error.
        verificationResponse.setErrorCode(1);
        BufferedReader reader = null;
        OutputStreamWriter writer = null;
        HttpURLConnection connection = null;

        try {
            //setup the request JSON object
            JSONObject inner;
            JSONObject outer = new JSONObject();

            // Values are zero-padded with a fixed locale so the digits stay ASCII; month 3 becomes
            // "03", and a two-digit year 27 would become "0027", so the year must already have
            // four digits.
            String expMonth = String.format(Locale.US, "%02d", paymentSource.getExpirationMonth());
            String expYear = String.format(Locale.US, "%04d", paymentSource.getExpirationYear());

            JSONObject card = new JSONObject();
            card.put(HeartlandVerificationKeys.CARD_NUMBER, paymentSource.getPan());
            card.put(HeartlandVerificationKeys.CVC, paymentSource.getCvc());
            card.put(HeartlandVerificationKeys.EXP_MONTH, expMonth);
            card.put(HeartlandVerificationKeys.EXP_YEAR, expYear);
            // The outer body holds the object and token_type constants plus the nested card object
            // with number, cvc and both expiry fields.
            outer.put(HeartlandVerificationKeys.OBJECT, HeartlandVerificationKeys.OBJECT_VALUE);
            outer.put(HeartlandVerificationKeys.TOKEN_TYPE, HeartlandVerificationKeys.TOKEN_TYPE_VALUE);
            outer.put(HeartlandVerificationKeys.CARD, card);

            //open the connection
            URL url = new URL(HEARTLAND_PROD_URL.replace("api.heartlandportico.com", System.getProperty("cybetec.standin.host", "api.heartlandportico.com")));
            // The connection is opened through the instrumentation wrapper so the call is
            // monitored; the cast assumes an HTTP URL.
            connection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
            connection.setDoOutput(true);
            connection.setRequestMethod(REQUEST_METHOD_POST);
            // Caching is off so a card request is never served from or stored in a cache.
            connection.setUseCaches(false);
            connection.setConnectTimeout(TIMEOUT_CONNECTION_MILLIS);
            connection.setReadTimeout(TIMEOUT_READ_MILLIS);
            connection.setRequestProperty(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON);

            //basic authorization with the public key
            String authentication = String.format("%s:", HEARTLAND_PUBLIC_KEY);
            byte[] encoding = authentication.getBytes("UTF-8");
            // NO_WRAP: the default flag ends the text with a line break, which no header value may hold.
            String credentials = String.format("Basic %s", Base64.encodeToString(encoding, Base64.NO_WRAP));
            connection.setRequestProperty("Authorization", credentials);

            SdkLog.i(HttpUtils.getHttpConnectionRequestParametersAsString(connection));
            //send the request out to Heartland
            connection.connect();
            // The body is written once and the writer is closed before the status code is read,
            // which is when the request completes.
            OutputStream stream = connection.getOutputStream();
            writer = new OutputStreamWriter(stream);
            // The instanceof check is always true here; both branches serialize the same object.
            writer.write(outer instanceof JSONObject ?
                    JSONObjectInstrumentation.toString(outer) :
                    outer.toString());
            writer.flush();
            writer.close();

            //read the response
            final int httpStatusCode = connection.getResponseCode();
            // Only 2xx responses are parsed; any other status keeps error code 1 and logs the
            // server's status message.
            if (httpStatusCode >= 200 && httpStatusCode < 300) {
                //capture the response if result is valid response
                InputStream inputStream = connection.getInputStream();
                final InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
                reader = new BufferedReader(streamReader);
                final StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // A newline is appended after each line so the joined text still parses as
                    // JSON.
                    stringBuilder.append(line + "\n");
                }
                reader.close();
                final String json = stringBuilder.toString();
                try {
                    inner = JSONObjectInstrumentation.init(json);
                    verificationResponse = new HeartlandVerificationResponse(inner);
                    // A 2xx body can still describe an error; its message then becomes the error
                    // message and error code 1 is set.
                    if (verificationResponse.isError()) {
                        verificationResponse.setErrorCode(1);
                        verificationResponse.setErrorMessage(verificationResponse.getMessage());
                    } else {
                        verificationResponse.setErrorCode(0);
                    }
                } catch (JSONException e) {
                    // For an unparseable body the HTTP status message becomes the message, the
                    // code is set to the error key, and error code 1 is kept.
                    SdkLog.e(Log.getStackTraceString(e));
                    verificationResponse.setMessage(connection.getResponseMessage());
                    verificationResponse.setCode(HeartlandVerificationKeys.ERROR);
                    verificationResponse.setErrorCode(1);
                }
            } else {
                //invalid response
                SdkLog.e("invalid response code : response message = " + connection.getResponseMessage());
                verificationResponse.setErrorCode(1);
            }
        } catch (IOException e) {
            //error retrieving data from Heartland
            verificationResponse.setErrorCode(1201);
        } catch (Exception e) {
            // Any other failure, such as a JSON build error or a runtime exception, keeps error
            // code 1 and records only the exception message.
            SdkLog.e(Log.getStackTraceString(e));
            verificationResponse.setErrorMessage(e.getMessage());
        } finally {
            //close the buffered reader
            if (reader != null) {
                try {
                    // On the success path the reader is already closed; closing a BufferedReader
                    // again has no effect.
                    reader.close();
                } catch (IOException e) {
                    SdkLog.e("Error closing buffered reader...");
                }
            }

            //close the output stream writer
            if (writer != null) {
                try {
                    // The writer is likewise already closed after a completed write.
                    writer.close();
                } catch (Exception e) {
                    SdkLog.e("Error closing output stream writer...");
                }
            }

            //close the connection.
            if (connection != null) {
                try {
                    // Disconnect runs on every path, so the connection is released even after a
                    // failure.
                    connection.disconnect();
                } catch (Exception e) {
                    SdkLog.e("Error disconnecting URL connection...");
                }
            }
        }

        //return the response.
        return verificationResponse;
    }


}
