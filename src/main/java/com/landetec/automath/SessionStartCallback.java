/*
 * Handles the session-start reply: a numeric reply is passed to showQuestion, and any other text
 * is shown as a message.
 */
package com.landetec.automath;

class SessionStartCallback implements StringCallback {
    final LiveSessionConfirmCallback owner;

    SessionStartCallback(LiveSessionConfirmCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        if (owner.owner.tutor.isNumeric(response)) {
            owner.owner.tutor.showQuestion(response);
        } else {
            owner.owner.tutor.showMessage(response);
        }
    }
}
