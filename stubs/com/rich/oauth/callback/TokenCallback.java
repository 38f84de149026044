package com.rich.oauth.callback;

/**
 * Stand-in for the carrier sign-in SDK: what the login page reports.
 */
public interface TokenCallback {
    void onTokenSuccessResult(String token, String carrier);

    void onTokenFailureResult(String error);

    void onOtherLoginWayResult();

    void onBackPressedListener();
}
