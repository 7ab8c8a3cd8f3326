/*
 * Names five states of a camera capture sequence; no transitions between them are defined here.
 */
package com.landetec.automath;

public enum CaptureState {
    PREVIEWING,
    WAITING_FOCUSLOCK,
    WAITING_PRECAPTURE_EXPOSURE,
    WAITING_PRECAPTURE_COMPLETE,
    PICTURE_TAKEN
}
