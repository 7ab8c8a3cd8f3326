package com.landetec.automath;

import android.hardware.Camera;

/**
 * Takes the pending picture once the focus is done; a second press takes it sooner.
 */
class CaptureAutoFocusCallback implements Camera.AutoFocusCallback {
    final Scan scan;

    CaptureAutoFocusCallback(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (scan.pendingCapture) {
            scan.pendingCapture = false;
            scan.takePicture();
        }
    }
}
