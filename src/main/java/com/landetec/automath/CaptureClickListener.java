/*
 * Starts a picture through Scan.takePicture when the view is clicked.
 */
package com.landetec.automath;

import android.view.View;

class CaptureClickListener implements View.OnClickListener {
    final Scan scan;

    CaptureClickListener(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.takePicture();
    }
}
