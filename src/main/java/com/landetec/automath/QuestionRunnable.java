/*
 * Shows the question named by the bundle's question string when run, so the call can be posted to
 * run later.
 */
package com.landetec.automath;

import android.os.Bundle;

class QuestionRunnable implements Runnable {
    final Tutor tutor;
    final Bundle bundle;

    QuestionRunnable(Tutor tutor, Bundle bundle) {
        this.tutor = tutor;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        tutor.showQuestion(bundle.getString("question"));
    }
}
