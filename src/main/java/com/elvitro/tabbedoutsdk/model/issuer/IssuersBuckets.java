/*
 * Keeps a list of IssuerBucket entries and a loading flag, and finds or removes entries by issuer
 * id without regard to case. The constructor calls clear, so the list starts empty and non-null.
 */
package com.elvitro.tabbedoutsdk.model.issuer;

import java.util.ArrayList;
import java.util.List;

/**
 * This object exists to handle the buckets
 */
public class IssuersBuckets {

    private boolean          mIsLoading;
    private List<IssuerBucket> mBuckets;

    public IssuersBuckets() {
        clear();
    }

    public void clear() {
        mBuckets           = new ArrayList<>();
        mIsLoading         = false;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        if ( mBuckets == null )
            buffer.append("buckets are null \n");
        else
        for( IssuerBucket bucket : mBuckets ) {
            buffer.append(" -------- bucket ---------\n");
            buffer.append(bucket.toString() + "\n");
        }

        return buffer.toString();
    }

    public boolean isLoading() {
        return mIsLoading;
    }
    public void setLoading(boolean loading) {
        mIsLoading = loading;
    }

    public List<IssuerBucket> getBuckets() {
        return mBuckets;
    }
    /**
     * A null argument empties the held list in place; any other list is stored by reference, so
     * later changes the caller makes to it show here.
     */
    public void setBuckets(List<IssuerBucket> buckets ) {
        if( buckets == null )
            mBuckets.clear();
        else
            mBuckets = buckets;
    }

    public IssuerBucket getBucket(String issuerId ) {
        if( mBuckets != null ) {
            for (IssuerBucket bucket : mBuckets) {
                // Buckets with a null id are skipped and the first case-insensitive match wins,
                // e.g. "abc" finds a bucket whose id is "ABC".
                if (bucket.getId() != null && bucket.getId().equalsIgnoreCase(issuerId))
                    return bucket;
            }
        }

        return null;
    }

    public void removeBucket(String issuerId ) {
        if( mBuckets != null ) {
            for (IssuerBucket bucket : mBuckets ) {
                if (bucket.getId() != null && bucket.getId().equalsIgnoreCase(issuerId)) {
                    // Returning right after the removal ends the for-each before it advances over
                    // the modified list, which would throw ConcurrentModificationException.
                    mBuckets.remove(bucket);
                    return;
                }
            }
        }
    }
}
