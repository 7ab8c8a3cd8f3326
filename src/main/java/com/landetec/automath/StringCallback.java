package com.landetec.automath;

/**
 * Receives the body of a reply from the app's web API, on the UI thread.
 */
interface StringCallback {
    void onResponse(String response);
}
