/*
 * Registers with Google Cloud Messaging off the main thread and stores the id in preferences. The
 * id is then handed to the callback on the main thread in onPostExecute.
 */
package com.landetec.automath;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class GcmRegisterTask extends AsyncTask<Void, Void, String> {
    final Tutor tutor;
    final StringCallback callback;

    GcmRegisterTask(Tutor tutor, StringCallback callback) {
        this.tutor = tutor;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            tutor.gcmId = GoogleCloudMessaging.getInstance(tutor.getApplicationContext()).register("YOUR_GCM_SENDER_ID");

            // The id and app version are saved only when register succeeds, because an IOException
            // skips this line.
            tutor.getPrefs().edit().putString("gcm", tutor.gcmId).putInt("gcm_app_version", Tutor.getAppVersion(tutor.getApplicationContext())).commit();
        } catch (IOException ex) {
        }
        // If registration failed, this returns whatever gcmId held before, possibly null, and the
        // callback still runs with it.
        return tutor.gcmId;
    }

    @Override
    protected void onPostExecute(String msg) {
        deliverResult(msg);
    }

    protected void deliverResult(String response) {
        callback.onResponse(response);
    }
}
