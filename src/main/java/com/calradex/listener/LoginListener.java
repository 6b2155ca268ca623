/*
 * Receives the user id and role on sign-in, or a failure message.
 */
package com.calradex.listener;

public interface LoginListener {
    void onLoginSuccess(String userId, String roleType);

    void onLoginFailed(String message);
}
