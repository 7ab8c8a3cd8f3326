/*
 * Click listener that opens the gallery on the given Tutor whenever its view is clicked.
 */
package com.landetec.automath;

import android.view.View;

class ChoosePictureListener implements View.OnClickListener {
    final Tutor tutor;

    ChoosePictureListener(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onClick(View view) {
        tutor.openGallery();
    }
}
