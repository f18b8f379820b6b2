package com.elvitro.tabbedoutsdk.capi.client;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/*
 * The response to a http request; the body is read once and parsed as the result type
 */
public class Response<R> {

    protected Class<R> mResultType;
    protected HttpResponse mHttpResponse;
    private String mBody;

    public Response(HttpResponse response, Class<R> resultType) throws IOException {
        mHttpResponse = response;
        mResultType = resultType;
        HttpEntity entity = response.getEntity();
        mBody = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
    }

    /**
     * An empty body gives null; a body that is not JSON of the result type throws IOException.
     */
    public Object parse() throws IOException {
        try {
            return new Gson().fromJson(mBody, getResultType());
        } catch (JsonSyntaxException e) {
            throw new IOException(e.getMessage());
        }
    }

    protected Type getResultType() {
        return mResultType;
    }
}
