package com.landetec.automath;

import android.widget.SeekBar;

/**
 * The focus bar sets the manual focus, as a percentage of the minimum focus distance.
 */
class ManualFocusSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Scan scan;

    ManualFocusSeekListener(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (scan.manualFocus != null) {
            scan.manualFocus.focus = progress;
            // Before the preview session is configured, the session takes the focus itself.
            if (scan.manualFocus.previewBuilder != null) {
                scan.manualFocus.applyCaptureParams(new FocusParamsMap(scan.manualFocus));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
