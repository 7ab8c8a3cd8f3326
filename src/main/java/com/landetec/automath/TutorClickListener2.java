package com.landetec.automath;

import android.view.View;

class TutorClickListener2 implements View.OnClickListener {
    final Tutor tutor;

    TutorClickListener2(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onClick(View view) {
        tutor.openCamera(1);
    }
}
