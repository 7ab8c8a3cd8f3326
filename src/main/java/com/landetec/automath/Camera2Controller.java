/*
 * Drives a back-facing camera through the camera2 API for the Scan screen. It reacts to
 * preview-surface callbacks, takes pictures and applies focus and torch settings. The first
 * surfaceChanged picks the camera and sizes, and a later one opens it. CameraDeviceCallback and
 * CaptureSessionCallback then build the repeating preview. triggerPrecapture arms state,
 * CaptureResultCallback then fires one still capture into imageReader, and ImageAvailableListener
 * carries the JPEG back to Scan. cameraLock is a one-permit semaphore held from openCamera until
 * the device callback returns it, so surfaceDestroyed cannot tear down the camera while it is
 * opening.
 */
package com.landetec.automath;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Size;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class Camera2Controller implements SurfaceHolder.Callback {
    /**
     * Set once a back camera and its sizes have been chosen; cleared just before the open attempt
     * so each configuration leads to one open.
     */
    private boolean configured;
    private String cameraId;
    /**
     * Manual focus as a percentage of the lens range: 0 gives distance 0 and 100 gives
     * minFocusDistance.
     */
    int focus;
    float minFocusDistance;
    final Scan scan;
    public CameraDevice cameraDevice;
    CaptureRequest.Builder previewBuilder;
    CaptureRequest previewRequest;
    CameraCaptureSession captureSession;
    ImageReader imageReader;
    Semaphore cameraLock;
    /**
     * True from triggerPrecapture until PictureTakenRunnable has delivered the picture; while it
     * is set, further triggers are ignored.
     */
    boolean capturing;
    CaptureState state;
    CameraCaptureSession.CaptureCallback captureCallback;

    public Camera2Controller(Scan scan) {
        this.scan = scan;

        cameraLock = new Semaphore(1);
        state = CaptureState.PREVIEWING;
        configured = false;
        capturing = false;
        focus = 0;
        minFocusDistance = 0;
        captureCallback = new CaptureResultCallback(this);
    }

    /**
     * Returns 1920x1080 at once if the camera offers it. Otherwise it keeps the sizes that match
     * the aspect ratio and are at least width by height, and takes the minimum of them under
     * CompareBySize. If none qualify, it falls back to the first choice.
     */
    private Size chooseSize(Size[] choices, int width, int height, Size aspectRatio) {
        Size result;
        List bigEnough = new ArrayList();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();

        for (Size size : choices) {
            if (size.getWidth() == 1920 && size.getHeight() == 1080) {
                return size;
            }

            // The aspect test uses integer division; for a ratio of 4000x3000, a 1600x1200 size
            // passes because 1600*3000/4000 is 1200.
            if (size.getHeight() == size.getWidth() * h / w && size.getWidth() >= width && size.getHeight() >= height) {
                bigEnough.add(size);
            }
        }

        if (bigEnough.size() > 0) {
            result = (Size) Collections.min(bigEnough, new CompareBySize(this));
        } else {
            result = choices[0];
        }

        return result;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no cameraId, this call only chooses the camera and sizes; opening is left to a
        // later surfaceChanged.
        if (cameraId == null) {
            try {
                CameraManager cameraManager = (CameraManager) scan.getSystemService(Context.CAMERA_SERVICE);

                for (String cameraId : cameraManager.getCameraIdList()) {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

                    if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK) {
                        StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                        // The largest JPEG size serves as the aspect ratio that both the picture
                        // and the preview sizes must match.
                        Size largest = Collections.max(Arrays.asList(streamConfigurationMap.getOutputSizes(ImageFormat.JPEG)), new CompareBySize(this));
                        Size pictureSize = chooseSize(streamConfigurationMap.getOutputSizes(ImageFormat.JPEG), Scan.screenWidth, Scan.screenHeight, largest);

                        scan.viewSize = chooseSize(streamConfigurationMap.getOutputSizes(SurfaceHolder.class), Scan.screenWidth, Scan.screenHeight, largest);
                        // The reader holds at most one image, so each image must be closed before
                        // the next capture can be delivered.
                        imageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 1);
                        imageReader.setOnImageAvailableListener(new ImageAvailableListener(this), scan.backgroundHandler);
                        // Fixed-focus lenses may not report a minimum focus distance; 0 is used then.
                        Float minimumFocusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                        minFocusDistance = minimumFocusDistance != null ? minimumFocusDistance : 0;
                        scan.previewHolder.setFixedSize(scan.viewSize.getWidth(), scan.viewSize.getHeight());
                        this.cameraId = cameraId;

                        // The method returns at the first back-facing camera; if there is none,
                        // nothing is configured.
                        configured = true;
                        return;
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure, such as missing stream data, is reported to the user as an
                // alert.
                new AlertDialog.Builder(scan).setMessage("Camera2 Unsupported").setNeutralButton(android.R.string.ok, null).show();
            }
        } else if (configured && cameraDevice == null) {
            // Cleared before opening so that repeated surfaceChanged calls while the camera is
            // opening do not start a second open.
            configured = false;

            try {
                // The permit stays taken until CameraDeviceCallback releases it in onOpened,
                // onDisconnected or onError; after a 2.5 s wait for it, the method gives up with
                // an exception.
                if (cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    ((CameraManager) scan.getSystemService(Context.CAMERA_SERVICE)).openCamera(cameraId, new CameraDeviceCallback(this), scan.backgroundHandler);
                } else {
                    throw new RuntimeException("Camera2 Timeout");
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
                // No open started, so no callback will return the permit.
                cameraLock.release();
            } catch (InterruptedException e) {
                throw new RuntimeException("Camera2 Interrupted", e);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // Waits for any open in progress to finish, so the session, device and reader are not
            // in use by its callbacks while they are closed.
            cameraLock.acquire();

            scan.previewHolder.setFixedSize(0, 0);

            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }

            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }

            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }

            // Clearing cameraId makes the next surfaceChanged choose the camera and sizes again.
            cameraId = null;
        } catch (InterruptedException e) {
            throw new RuntimeException("Camera2 Close Interrupted", e);
        } finally {
            cameraLock.release();
        }
    }

    /**
     * Needs previewBuilder and captureSession, which exist only after
     * CaptureSessionCallback.onConfigured. With a "focus" key, autofocus is turned off and the
     * distance is focus percent of minFocusDistance; for example, a minimum of 10 and focus 50
     * give 5.0. With a "light" key, the torch is switched on or off. The updated request then
     * replaces the repeating preview.
     */
    public void applyCaptureParams(HashMap<String, Object> captureParams) {
        if (captureParams.containsKey("focus")) {
            focus = (int) captureParams.get("focus");

            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            previewBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, minFocusDistance * (focus / 100f));
        }

        if (captureParams.containsKey("light")) {
            previewBuilder.set(CaptureRequest.FLASH_MODE, ((boolean) captureParams.get("light")) ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        }

        try {
            captureSession.setRepeatingRequest(previewBuilder.build(), captureCallback, scan.backgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only arms the capture: the next capture result seen by CaptureResultCallback in
     * WAITING_PRECAPTURE_COMPLETE issues the still request.
     */
    public void triggerPrecapture() {
        if (!capturing) {
            try {
                capturing = true;

                if (scan.soundEnabled) {
                    scan.soundPool.play(scan.soundIds[0], 1, 1, 1, 0, 1);
                }

                state = CaptureState.WAITING_PRECAPTURE_COMPLETE;
            } catch (Exception e) {
                capturing = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the repeating preview after a still capture, reapplying only focus; the flash
     * setting already in previewBuilder stays as it was.
     */
    final void resumePreview() {
        state = CaptureState.PREVIEWING;
        applyCaptureParams(new FocusParamsMap(this));
    }
}
