package com.landetec.automath;

import android.hardware.Camera;

/**
 * Hands the camera's JPEG to the scan screen.
 */
class ScanPictureCallback implements Camera.PictureCallback {
    final Scan scan;

    ScanPictureCallback(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        scan.handlePictureData(data);
    }
}
