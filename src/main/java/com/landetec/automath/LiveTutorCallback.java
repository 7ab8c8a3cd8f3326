/*
 * Parses the live-tutoring price reply and asks the user to confirm. Any parse failure or missing
 * key shows Error Connecting instead.
 */
package com.landetec.automath;

import org.json.JSONObject;

class LiveTutorCallback implements StringCallback {
    final Tutor tutor;

    LiveTutorCallback(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // The text depends on minutes. The string "0" gives only the per-minute charge, e.g.
            // price 1.50 reads $1.50 per minute; otherwise the free minutes are named first.
            tutor.showConfirmDialog("Connect to a live tutor? " + (json.getString("minutes").equals("0") ? "$" + json.getString("price") + " per minute of live tutoring charged at the end of the session. " : "You have " + json.getString("minutes") + " minutes of free live tutoring available after that you will be charged $" + json.getString("price") + "/min."), new LiveSessionConfirmCallback(this));
        } catch (Exception e) {
            tutor.showMessage("Error Connecting");
        }
    }
}
