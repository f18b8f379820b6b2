/*
 * Pairs one SingleIssuerResult with the file names of its small and large logos. The constructor
 * and both logo setters replace null with a default, so the result reference and both names are
 * non-null from construction on; toString and getId read through them for display and lookup.
 */
package com.elvitro.tabbedoutsdk.model.issuer;

import com.elvitro.tabbedoutsdk.capi.response.issuer.SingleIssuerResult;

/**
 * Holds core issuer data together with its logo file names
 */
public class IssuerBucket {

    private SingleIssuerResult mSingleIssuerResult;

    /* logo file names, empty when not set */
    private String mSmallLogoFileName;
    private String mLargeLogoFileName;

    /**
     * A null result becomes an empty SingleIssuerResult, and no setter exists for it, so
     * getSingleIssuerResult never returns null.
     */
    public IssuerBucket(SingleIssuerResult result) {
        if( result != null )
            mSingleIssuerResult = result;
        else
            mSingleIssuerResult = new SingleIssuerResult();

        mSmallLogoFileName  = "";
        mLargeLogoFileName  = "";
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        if( mSingleIssuerResult == null )
            buffer.append("bucket.mSingleIssuerResult is null \n");
        else {
            buffer.append( mSingleIssuerResult.toString() + "\n");
            buffer.append("smallLogoFileName : " + mSmallLogoFileName + "\n");
            buffer.append("largeLogoFileName : " + mLargeLogoFileName + "\n");
        }

        return buffer.toString();
    }

    public String getSmallLogoFileName() {
        return mSmallLogoFileName;
    }

    public void setSmallLogoFileName(String smallLogoFileName) {
        // Null is stored as the empty string, which keeps the field non-null.
        if( smallLogoFileName == null )
            mSmallLogoFileName = "";
        else
            mSmallLogoFileName = smallLogoFileName;
    }

    public String getLargeLogoFileName()  {
        return mLargeLogoFileName;
    }
    public void setLargeLogoFileName(String largeLogoFileName) {
        if( largeLogoFileName == null )
            mLargeLogoFileName = "";
        else
            mLargeLogoFileName = largeLogoFileName;
    }

    public SingleIssuerResult getSingleIssuerResult() {
        return mSingleIssuerResult;
    }

    /**
     * Returns the result's id field as is, which may be null; IssuersBuckets skips such buckets
     * when matching.
     */
    public String getId() {
        return ( mSingleIssuerResult != null ) ?  mSingleIssuerResult.id : "none";
    }
}
