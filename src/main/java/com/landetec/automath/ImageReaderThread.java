/*
 * Copies a captured JPEG out of the ImageReader on its own thread and passes the bytes to the UI
 * thread inside a PictureTakenRunnable.
 */
package com.landetec.automath;

import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;

class ImageReaderThread extends Thread {
    final ImageAvailableListener listener;
    final ImageReader reader;

    ImageReaderThread(ImageAvailableListener listener, ImageReader reader) {
        this.listener = listener;
        this.reader = reader;
    }

    @Override
    public void run() {
        Image image = reader.acquireNextImage();
        // A JPEG image carries its data in a single plane, so plane 0 holds the whole file.
        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[byteBuffer.remaining()];

        byteBuffer.get(bytes);
        // The bytes were copied first, so the posted runnable does not depend on the image being
        // closed next.
        listener.controller.scan.runOnUiThread(new PictureTakenRunnable(this, bytes));
        // Closing frees the reader's only slot, since it was created with a maximum of one image;
        // without this, no later capture could arrive.
        image.close();
    }
}
