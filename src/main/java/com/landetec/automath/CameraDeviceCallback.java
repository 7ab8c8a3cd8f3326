/*
 * Receives the camera2 device state for Camera2Controller. It returns the cameraLock permit in all
 * three callbacks, stores or clears the device, and on open starts a capture session for the
 * preview surface and the JPEG reader.
 */
package com.landetec.automath;

import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import java.util.Arrays;

class CameraDeviceCallback extends CameraDevice.StateCallback {
    final Camera2Controller controller;

    CameraDeviceCallback(Camera2Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onOpened(CameraDevice camera) {
        // Returns the permit that surfaceChanged took before openCamera, so surfaceDestroyed can
        // proceed.
        controller.cameraLock.release();
        controller.cameraDevice = camera;

        try {
            // Both surfaces must be in the session: the preview request targets the holder, and
            // the still request targets imageReader.
            controller.cameraDevice.createCaptureSession(Arrays.asList(new Surface[]{controller.scan.previewHolder.getSurface(), controller.imageReader.getSurface()}), new CaptureSessionCallback(this), controller.scan.backgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
        controller.cameraLock.release();
        camera.close();
        controller.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice camera, int error) {
        controller.cameraLock.release();
        camera.close();
        controller.cameraDevice = null;
        // On error, the Scan activity is closed as well as the camera.
        controller.scan.finish();
    }
}
