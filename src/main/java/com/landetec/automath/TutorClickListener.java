/*
 * Opens the Tutor activity from the Scan screen when the view is clicked.
 */
package com.landetec.automath;

import android.content.Intent;
import android.view.View;

class TutorClickListener implements View.OnClickListener {
    final Scan scan;

    TutorClickListener(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.startActivity(new Intent(scan, Tutor.class));
    }
}
