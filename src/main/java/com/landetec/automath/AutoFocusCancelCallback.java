/*
 * Cancels autofocus on the camera as soon as autofocus reports, whatever the result. Any exception
 * thrown by the cancel is printed and dropped.
 */
package com.landetec.automath;

import android.hardware.Camera;

class AutoFocusCancelCallback implements Camera.AutoFocusCallback {
    final CropTapListener tapListener;

    AutoFocusCancelCallback(CropTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        try {
            camera.cancelAutoFocus();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
