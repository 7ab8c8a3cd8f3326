/*
 * Offers a two-item dialog, save image or share, for the scanned image; the choice is handled by
 * ShareItemClickListener.
 */
package com.landetec.automath;

import android.app.AlertDialog;
import android.view.View;

class ShareDialogClickListener implements View.OnClickListener {
    final Scan scan;

    ShareDialogClickListener(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        // Item order matters: index 0 is save and index 1 is share, matching the cases in
        // ShareItemClickListener.
        new AlertDialog.Builder(scan).setItems(new String[]{scan.getString(R.string.save_image),
                scan.getString(R.string.share)},
                new ShareItemClickListener(this)).show();
    }
}
