/*
 * Opens Tutor with the path of the saved image.jpg in Scan's files directory as the "image" extra,
 * so the tutor gets the picture that was scanned.
 */
package com.landetec.automath;

import android.content.Intent;
import android.view.View;

class TutorImageClickListener implements View.OnClickListener {
    final Scan scan;

    TutorImageClickListener(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.startActivity(new Intent(scan, Tutor.class).putExtra("image", scan.getFilesDir().toString() + "/image.jpg"));
    }
}
