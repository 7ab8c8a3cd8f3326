/*
 * Shows a two-item dialog on click. The items must stay in the order Take Picture, Choose Picture,
 * because ImageSourceChoiceListener treats index 0 as the camera.
 */
package com.landetec.automath;

import android.app.AlertDialog;
import android.view.View;

class ImageSourceClickListener implements View.OnClickListener {
    final Tutor tutor;

    ImageSourceClickListener(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(tutor).setItems(new CharSequence[]{"Take Picture", "Choose Picture"}, new ImageSourceChoiceListener(this)).show();
    }
}
