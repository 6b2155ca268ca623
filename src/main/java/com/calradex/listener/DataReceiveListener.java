/*
 * Receives a request's text on success, or a message on failure.
 */
package com.calradex.listener;

public interface DataReceiveListener {
    void onSuccess(String data);

    void onFailed(String message);
}
