// Stand-in for the in-app billing helper's IabResult (com.ixlarel.util, the Play billing sample
// helper the app ships): a response code and its message. 0 is success, anything else a failure.
package com.ixlarel.util;

public class IabResult {
    int mResponse;
    String mMessage;

    /**
     * The message is kept as given, without the sample's added response description.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
