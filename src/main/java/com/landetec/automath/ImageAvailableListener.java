/*
 * Gets each image from the camera's ImageReader and reads it on a new ImageReaderThread, off the
 * handler thread that delivered it.
 */
package com.landetec.automath;

import android.media.ImageReader;

class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final Camera2Controller controller;

    ImageAvailableListener(Camera2Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        new ImageReaderThread(this, reader).start();
    }
}
