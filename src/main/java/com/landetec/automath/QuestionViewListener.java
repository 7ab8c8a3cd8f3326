/*
 * Click listener shared by the question view's buttons: the rate button opens the rating, and any
 * other view using it reloads the messages.
 */
package com.landetec.automath;

import android.view.View;

/**
 * The question view's refresh and rate buttons.
 */
class QuestionViewListener implements View.OnClickListener {
    final Tutor tutor;

    QuestionViewListener(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tutor_question_rate) {
            tutor.showRating();
        } else {
            tutor.loadMessages();
        }
    }
}
