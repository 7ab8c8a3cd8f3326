/*
 * Turns the stream of preview capture results into a single still capture. Both partial and
 * complete results go through processCaptureResult, which acts only while the controller state is
 * WAITING_PRECAPTURE_COMPLETE. It then builds a still request aimed at imageReader, stops the
 * repeating preview and submits the request once. The state then stays PICTURE_TAKEN until
 * Camera2Controller.resumePreview sets PREVIEWING again.
 */
package com.landetec.automath;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {
    final Camera2Controller controller;

    CaptureResultCallback(Camera2Controller controller) {
        this.controller = controller;
    }

    private void processCaptureResult(CaptureResult result) {
        switch (controller.state) {
            case WAITING_PRECAPTURE_COMPLETE:
                // The state changes before the request is built, so later results, partial or
                // complete, cannot trigger a second capture.
                controller.state = CaptureState.PICTURE_TAKEN;

                try {
                    // The device may have been closed by surfaceDestroyed or a device callback; in
                    // that case no capture is made.
                    if (controller.cameraDevice != null) {
                        CaptureRequest.Builder captureBuilder = controller.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

                        captureBuilder.addTarget(controller.imageReader.getSurface());
                        captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);

                        // keep manual focus if the preview had autofocus turned off; a partial
                        // result may leave the mode out
                        if (!Integer.valueOf(CaptureRequest.CONTROL_AF_MODE_OFF).equals(result.get(CaptureResult.CONTROL_AF_MODE))) {
                            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        }

                        // The torch mode is only set when Scan reports the flash as on; otherwise
                        // the template's flash setting is kept.
                        if (controller.scan.flashOn) {
                            captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                        }

                        // The preview stops before the still capture and stays stopped until
                        // resumePreview, so the last preview frame remains on screen meanwhile.
                        controller.captureSession.stopRepeating();
                        // The result of the still capture is not observed; the picture arrives
                        // through the ImageReader listener instead.
                        controller.captureSession.capture(captureBuilder.build(), null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        processCaptureResult(result);
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        processCaptureResult(partialResult);
    }
}
