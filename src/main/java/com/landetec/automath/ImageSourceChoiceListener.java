/*
 * Acts on the picture-source dialog: index 0 opens the camera with argument 1, and any other index
 * opens the gallery.
 */
package com.landetec.automath;

import android.content.DialogInterface;

class ImageSourceChoiceListener implements DialogInterface.OnClickListener {
    final ImageSourceClickListener owner;

    ImageSourceChoiceListener(ImageSourceClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            owner.tutor.openCamera(1);
        } else {
            owner.tutor.openGallery();
        }
    }
}
