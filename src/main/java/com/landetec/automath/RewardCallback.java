/*
 * OkHttp callback for the answer-point reward request, paired with a view and its click listener.
 * Responses arrive off the UI thread, so a successful body is handed to RewardRunnable and a
 * network failure to OfflineRunnable, both through runOnUiThread.
 */
package com.landetec.automath;

import android.view.View;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class RewardCallback implements Callback {
    final Scan scan;
    final View view;
    final View.OnClickListener listener;

    RewardCallback(Scan scan, View view, View.OnClickListener listener) {
        this.scan = scan;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            String responseJSON = response.body().string();

            // An empty body leaves the result view as it is.
            if (!responseJSON.isEmpty()) {
                scan.runOnUiThread(new RewardRunnable(this, responseJSON));
            }
        } else {
            // Failed HTTP responses are not shown; the body is only closed.
            response.body().close();
        }
    }

    @Override
    public void onFailure(Request request, IOException e) {
        scan.runOnUiThread(new OfflineRunnable(this));
    }
}
