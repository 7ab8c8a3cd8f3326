/*
 * A key listener for the result dialog that turns the back key into a call to Scan.dismissResult.
 */
package com.landetec.automath;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final Scan scan;

    BackKeyListener(Scan scan) {
        this.scan = scan;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-down event is consumed, so back is handled once per press; the matching
        // key-up returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            scan.dismissResult();
            return true;
        }

        return false;
    }
}
