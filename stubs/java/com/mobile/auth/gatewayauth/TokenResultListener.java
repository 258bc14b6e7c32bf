/* Stand-in for the carrier one-tap sign-in SDK's TokenResultListener: results as JSON strings. */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
