/*
 * Calls Scan.triggerCapture when the view is clicked.
 */
package com.landetec.automath;

import android.view.View;

class ScanActionClickListener implements View.OnClickListener {
    final Scan scan;

    ScanActionClickListener(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.triggerCapture();
    }
}
