/*
 * Delivers a captured JPEG to Scan's picture callback on the UI thread, then allows the next
 * capture.
 */
package com.landetec.automath;

class PictureTakenRunnable implements Runnable {
    final ImageReaderThread thread;
    final byte[] jpeg;

    PictureTakenRunnable(ImageReaderThread thread, byte[] jpeg) {
        this.thread = thread;
        this.jpeg = jpeg;
    }

    @Override
    public void run() {
        // The second argument is null because the camera2 path has no legacy Camera object to
        // pass.
        thread.listener.controller.scan.pictureCallback.onPictureTaken(jpeg, null);
        // Cleared only after delivery, so triggerPrecapture stays ignored until the picture has
        // been handled.
        thread.listener.controller.capturing = false;
    }
}
