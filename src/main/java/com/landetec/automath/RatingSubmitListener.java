/*
 * Submits a tutor rating from the rating dialog. It posts the question id, spinner position and
 * reason text to question_rate, and RatingCallback closes the dialog on success.
 */
package com.landetec.automath;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

class RatingSubmitListener implements View.OnClickListener {
    final Tutor tutor;
    final View view;
    final Dialog dialog;
    final String questionId;

    RatingSubmitListener(Tutor tutor, View view, Dialog dialog, String questionId) {
        this.tutor = tutor;
        this.view = view;
        this.dialog = dialog;
        this.questionId = questionId;
    }

    @Override
    public void onClick(View view) {
        // The spinner position is the rating, so position 0 counts as no choice and blocks the
        // request; e.g. position 4 is sent as "4".
        String rating = String.valueOf(((Spinner) this.view.findViewById(R.id.tutor_rating)).getSelectedItemPosition());
        if (!rating.equals("0")) {
            tutor.postRequestWithOptions("question_rate", new RatingCallback(this), tutor.buildMultipartForm(tutor.mapOf("id_question", questionId, "rating", rating, "rating_reason", ((EditText) this.view.findViewById(R.id.tutor_rating_reason)).getText().toString())), tutor.mapOf("loading", true));
        } else {
            tutor.showMessage("Please choose a rating. Your rating helps improve tutor quality.");
        }
    }
}
