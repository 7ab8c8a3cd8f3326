package com.landetec.automath;

import android.content.DialogInterface;

/**
 * "Manual" starts the camera2 manual focus, "Auto" in manual mode ends it, and any other entry is
 * a focus mode of the camera.
 */
class FocusModeChoiceListener implements DialogInterface.OnClickListener {
    final Scan scan;
    final boolean isManualFocus;

    FocusModeChoiceListener(Scan scan, boolean isManualFocus) {
        this.scan = scan;
        this.isManualFocus = isManualFocus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String mode = scan.focusModes.get(which);
        if (mode.equals("Manual")) {
            if (scan.manualFocus == null) {
                scan.focusModes = null;
                scan.setManualFocus(true);
            }
        } else if (scan.manualFocus != null && mode.equals("Auto")) {
            scan.focusModes = null;
            scan.setManualFocus(false);
        } else {
            scan.setFocusMode(mode);
        }
    }
}
