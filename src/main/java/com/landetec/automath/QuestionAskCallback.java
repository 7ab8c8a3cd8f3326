package com.landetec.automath;

/**
 * The API's reply to a question: its id, which opens it, or a message.
 */
class QuestionAskCallback implements StringCallback {
    final Tutor tutor;

    QuestionAskCallback(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onResponse(String response) {
        if (tutor.isNumeric(response)) {
            tutor.Credit_load();
            tutor.showQuestion(response);
        } else {
            tutor.showMessage(response);
        }
    }
}
