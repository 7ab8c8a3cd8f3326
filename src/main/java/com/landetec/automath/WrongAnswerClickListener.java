/*
 * Sends a wrong-answer report through Calculator.reportWrongAnswer with the scanned bitmap and the
 * shown answers quoted in the message.
 */
package com.landetec.automath;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.View;

class WrongAnswerClickListener implements View.OnClickListener {
    final Scan scan;
    final SpannableStringBuilder text;
    final Bitmap bitmap;

    WrongAnswerClickListener(Scan scan, SpannableStringBuilder text, Bitmap bitmap) {
        this.scan = scan;
        this.text = text;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(View v) {
        // The text is read when the button is clicked, so any changes made to the builder before
        // then are part of the report.
        Calculator.reportWrongAnswer(scan, "This picture is giving me the wrong answer(s) \"" + text.toString() + "\"", bitmap);
    }
}
