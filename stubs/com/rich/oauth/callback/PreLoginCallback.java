package com.rich.oauth.callback;

/**
 * Stand-in for the carrier sign-in SDK: the answer to a pre-login.
 */
public interface PreLoginCallback {
    void onPreLoginSuccess();

    void onPreLoginFailure(String error);
}
