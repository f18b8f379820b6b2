package com.elvitro.tabbedoutsdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.elvitro.tabbedoutsdk.util.ErrorUtils;

/**
 * The outcome of an SdkAsyncTask or a tab action: a return code (0 means success), the message
 * that came with it, an error text to show the user and the result object.
 *
 * @param <T> type of the result object
 */
public class TaskResult<T> {

    private int mReturnCode;
    private String mReturnMessage;
    private String mErrorMessage;
    private T mResult;

    public int getReturnCode() {
        return mReturnCode;
    }

    public void setReturnCode(int returnCode) {
        mReturnCode = returnCode;
    }

    public String getReturnMessage() {
        return mReturnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        mReturnMessage = returnMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    /**
     * The error text set on this result, or else the text ErrorUtils maps from the return code.
     */
    public String getErrorMessage(Context context) {
        if (!TextUtils.isEmpty(mErrorMessage)) {
            return mErrorMessage;
        }
        return ErrorUtils.getMessageTextConvertedFromReturnCode(context, this);
    }

    public T getResult() {
        return mResult;
    }

    public void setResult(T result) {
        mResult = result;
    }
}
