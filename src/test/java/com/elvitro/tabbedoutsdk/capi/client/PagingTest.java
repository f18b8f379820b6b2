/*
 * Checks paged list responses with count, next link and results in two ways: a page body parsed
 * straight into IssuersResponse, and pages fetched through ApiClient and a PaginatedResource. For
 * the second, a proxy HttpClient serves canned bodies by full URI and records each request, so the
 * test can read the headers sent and the URI the next link led to. The walk ends on a page whose
 * next link is null.
 */
package com.elvitro.tabbedoutsdk.capi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvitro.tabbedoutsdk.capi.response.issuer.IssuersResponse;
import com.elvitro.tabbedoutsdk.capi.response.issuer.SingleIssuerResult;
import com.google.gson.Gson;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

/** The paging of CAPI list endpoints: {count, next, results}, each page linking to the next. */
public class PagingTest {

    private static final String BASE = "https://capi.test";
    /**
     * The first page's next link, and also the key of the second page's body in the server map.
     */
    private static final String PAGE_2 = BASE + "/api/v4/payments/issuers/?page=2";

    private static String page(String next, String name) {
        // Each page holds one issuer with only its name varying; count is 2 on every page, and
        // next is written as JSON null or as a quoted link.
        return "{\"count\":2,\"next\":" + (next == null ? "null" : "\"" + next + "\"")
                + ",\"results\":[{\"id\":\"7\",\"name\":\"" + name + "\",\"prefixes\":[\"4111\",\"4012\"],"
                + "\"assets\":\"https://cdn.test/issuers.zip\",\"updated\":\"2017-01-01\"}]}";
    }

    /** An HttpClient answering GETs from a map of URI to body, recording the requests. */
    private static HttpClient server(final Map<String, String> bodies, final List<HttpUriRequest> requests) {
        // Every call on the proxy goes to this handler, which reads its first argument as the
        // request.
        return (HttpClient) Proxy.newProxyInstance(HttpClient.class.getClassLoader(), new Class[]{HttpClient.class},
                (proxy, method, args) -> {
                    HttpUriRequest request = (HttpUriRequest) args[0];
                    requests.add(request);
                    // Every response is a 200 with the mapped body.
                    BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
                    // Bodies are looked up by the whole URI text, query included, so "?page=2"
                    // gets its own body.
                    response.setEntity(new StringEntity(bodies.get(request.getURI().toString()), "UTF-8"));
                    return response;
                });
    }

    @Test
    public void issuersPageParsesFromItsEndpointJson() {
        // The page is parsed straight from the body, with no client involved.
        IssuersResponse response = new Gson().fromJson(page(PAGE_2, "Visa"), IssuersResponse.class);
        assertFalse(response.hasError());
        assertEquals(2, response.getCount());
        // The next link is read as a URI.
        assertEquals(URI.create(PAGE_2), response.getNext());
        SingleIssuerResult issuer = response.getResults().get(0);
        assertEquals("Visa", issuer.name);
        assertEquals("4012", issuer.prefixes[1]);
    }

    @Test
    public void aResourceWalksThePagesWithTheClientsHeaders() throws Exception {
        Map<String, String> bodies = new HashMap<>();
        bodies.put(BASE + "/api/v4/payments/issuers/", page(PAGE_2, "Visa"));
        bodies.put(PAGE_2, page(null, "Amex"));
        List<HttpUriRequest> requests = new ArrayList<>();

        ApiClient apiClient = new ApiClient(BASE);
        apiClient.setHttpClient(server(bodies, requests));
        // The token set here comes back in the Authorization header checked below.
        apiClient.authenticateUser("tok");
        // The result type comes from the subclass's type argument, as with TabList.
        PaginatedResource<Void, SingleIssuerResult> issuers =
                new PaginatedResource<Void, SingleIssuerResult>(BASE, "/api/v4/payments/issuers/", apiClient) {};

        // The first request goes to BASE joined with the resource path, the first key in the map.
        PaginatedResponse<SingleIssuerResult> first = issuers.get();
        assertEquals("Visa", first.parse().getResults().get(0).name);
        assertTrue(first.hasNext());
        assertEquals("Bearer tok", requests.get(0).getFirstHeader("Authorization").getValue());

        // next() requests the first page's next link as given, which the recorded second request
        // confirms.
        PaginatedResponse<SingleIssuerResult> second = first.next();
        assertEquals(PAGE_2, requests.get(1).getURI().toString());
        assertEquals("Amex", second.parse().getResults().get(0).name);
        // A null next link on the last page makes hasNext false.
        assertNull(second.parse().getNext());
        assertFalse(second.hasNext());
    }
}
