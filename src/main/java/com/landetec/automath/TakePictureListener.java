/*
 * On click, opens the tutor's camera with request code 1, so the picture comes back through
 * onActivityResult.
 */
package com.landetec.automath;

import android.view.View;

class TakePictureListener implements View.OnClickListener {
    final Tutor tutor;

    TakePictureListener(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onClick(View view) {
        tutor.openCamera(1);
    }
}
