package com.nordadex.pirates.thirdparty;

/**
 * Hears how a sign-in to Google Play games ended.
 */
public interface SignInListener {
    /**
     * The same two outcomes as GameManager, declared as a separate interface.
     */
    void onSignInSucceeded();

    void onSignInFailed();
}
