/*
 * Opens the Help activity from the Scan screen when the view is clicked.
 */
package com.landetec.automath;

import android.content.Intent;
import android.view.View;

class HelpClickListener implements View.OnClickListener {
    final Scan scan;

    HelpClickListener(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.startActivity(new Intent(scan, Help.class));
    }

}
