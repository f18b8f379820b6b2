/*
 * Parses a paged reply as PaginatedResult and, when it carries a next link, prepares a
 * PaginatedResource for that page using the same HttpClient. Each response acts as an iterator
 * over at most one further page: hasNext reports whether a link exists, and next fetches it and
 * returns a new PaginatedResponse with its own link. Walking all pages looks like: while
 * (page.hasNext()) page = page.next();.
 */
package com.elvitro.tabbedoutsdk.capi.client;

import com.elvitro.tabbedoutsdk.capi.models.PaginatedResult;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

/*
 * Represents the paginated response to a http request, iterating over the following pages
 */
public class PaginatedResponse<R> extends Response implements Iterator<PaginatedResponse> {

    /**
     * Null on the last page; set only in the constructor.
     */
    private PaginatedResource<?, R> mNextPage;

    public PaginatedResponse(HttpResponse response, Class<R> resultType, HttpClient httpClient) throws IOException {
        super(response, resultType);
        // Parsing happens in the constructor so the next link is known before hasNext is called;
        // an IOException from parsing propagates out of the constructor.
        PaginatedResult<R> result = parse();

        if (result != null && result.getNext() != null) {
            PaginatedResource<?, R> nextResource = new PaginatedResource<>(result.getNext(), resultType);
            nextResource.setHttpClient(httpClient);
            mNextPage = nextResource;
        }
    }

    @Override
    public PaginatedResult<R> parse() throws IOException {
        return (PaginatedResult<R>) super.parse();
    }

    @Override
    protected Type getResultType() {
        // Supplies the generic type PaginatedResult<R> so the parser can build the wrapper with
        // typed items instead of a raw class.
        return new PaginatedResultType<R>(mResultType);
    }

    @Override
    public boolean hasNext() {
        return mNextPage != null;
    }

    @Override
    public PaginatedResponse<R> next() {
        if (!hasNext()) throw new NoSuchElementException();

        try {
            // Performs a blocking network request; IOException is wrapped in RuntimeException
            // because Iterator.next cannot throw checked exceptions.
            return mNextPage.get();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Minimal ParameterizedType describing PaginatedResult<R>; getOwnerType returns null, as for a
     * top-level class.
     */
    protected class PaginatedResultType<R> implements ParameterizedType {

        private Class<R> mType;

        public PaginatedResultType(Class<R> type) {
            this.mType = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[] {mType};
        }

        @Override
        public Type getRawType() {
            return PaginatedResult.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
