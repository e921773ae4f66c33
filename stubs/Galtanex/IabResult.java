/*
 * Stand-in for the in-app billing helper library (there is no app store here): the result of a
 * billing operation, a response code and a message.
 */
package Galtanex;

public class IabResult {
    /** The store's "OK" response code. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /** The store's "billing unavailable" response code. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + mMessage + " (response " + mResponse + ")"; }
}
