/*
 * Clears Scan.resultDialog when the result dialog closes, so code that checks the field sees no
 * dialog open.
 */
package com.landetec.automath;

import android.content.DialogInterface;

class ScanDismissListener implements DialogInterface.OnDismissListener {
    final Scan scan;

    ScanDismissListener(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        scan.resultDialog = null;
    }
}
