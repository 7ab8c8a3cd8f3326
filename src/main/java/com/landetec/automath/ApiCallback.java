package com.landetec.automath;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Hands the API's reply to a StringCallback on the UI thread; a failed request shows that the
 * API could not be reached.
 */
class ApiCallback implements Callback, Runnable {
    final Tutor tutor;
    final StringCallback callback;
    final boolean loading;
    String body;

    ApiCallback(Tutor tutor, StringCallback callback, boolean loading) {
        this.tutor = tutor;
        this.callback = callback;
        this.loading = loading;
    }

    @Override
    public void onResponse(Response response) throws IOException {
        body = response.body().string();
        tutor.runOnUiThread(this);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        tutor.runOnUiThread(this);
    }

    @Override
    public void run() {
        if (loading) {
            tutor.hideInfoDialog();
        }
        if (body == null) {
            tutor.showErrorMessage("Error Connecting");
        } else {
            callback.onResponse(body);
        }
    }
}
