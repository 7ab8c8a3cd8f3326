/*
 * Runs after the live-tutor prompt is answered. Yes starts a session request whose reply goes to
 * SessionStartCallback; no does nothing.
 */
package com.landetec.automath;

class LiveSessionConfirmCallback implements BooleanCallback {
    final LiveTutorCallback owner;

    LiveSessionConfirmCallback(LiveTutorCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(boolean confirm) {
        if (confirm) {
            owner.tutor.postRequest("question_session_start", new SessionStartCallback(this));
        }
    }
}
