/*
 * Sets up the repeating preview once Camera2Controller's capture session is configured. It stores
 * the session, builds a preview request on the holder surface with manual focus from the
 * controller's focus percentage and auto exposure on, and repeats it with the shared
 * captureCallback. Failure to configure only shows a toast.
 */
package com.landetec.automath;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.widget.Toast;

class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    final CameraDeviceCallback cameraCallback;

    CaptureSessionCallback(CameraDeviceCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        // The device may have been cleared by onDisconnected, onError or surfaceDestroyed before
        // the session was ready; then the session is not used.
        if (cameraCallback.controller.cameraDevice != null) {
            cameraCallback.controller.captureSession = session;

            try {
                cameraCallback.controller.previewBuilder = cameraCallback.controller.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                cameraCallback.controller.previewBuilder.addTarget(cameraCallback.controller.scan.previewHolder.getSurface());
                cameraCallback.controller.previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
                // Distance is focus percent of minFocusDistance; the default focus of 0 gives
                // distance 0.
                cameraCallback.controller.previewBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, cameraCallback.controller.minFocusDistance * (cameraCallback.controller.focus / 100f));
                cameraCallback.controller.previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                cameraCallback.controller.previewRequest = cameraCallback.controller.previewBuilder.build();
                // The shared captureCallback is what watches each frame for a pending capture
                // triggered by triggerPrecapture.
                cameraCallback.controller.captureSession.setRepeatingRequest(cameraCallback.controller.previewRequest, cameraCallback.controller.captureCallback, cameraCallback.controller.scan.backgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        Toast.makeText(cameraCallback.controller.scan, "Camera2 Failed", Toast.LENGTH_SHORT).show();
    }
}
