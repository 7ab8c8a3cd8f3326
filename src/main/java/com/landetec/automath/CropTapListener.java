/*
 * Starts a camera autofocus when the crop view gets a confirmed single tap. The view's context
 * must be a Scan activity.
 */
package com.landetec.automath;

import android.view.GestureDetector;
import android.view.MotionEvent;

class CropTapListener extends GestureDetector.SimpleOnGestureListener {
    final ScanCrop crop;

    CropTapListener(ScanCrop crop) {
        this.crop = crop;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Scan context = (Scan) crop.getContext();
        // The tap is ignored if there is no camera or a capture is running, but it is still
        // consumed.
        if (context.camera != null && !context.capturing) {
            try {
                context.camera.autoFocus(new AutoFocusCancelCallback(this));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }
}
