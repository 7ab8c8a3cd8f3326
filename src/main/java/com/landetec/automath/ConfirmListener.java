/*
 * Reduces a dialog button press to a yes/no answer for a BooleanCallback: only the positive button
 * gives true, and every other button gives false.
 */
package com.landetec.automath;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {
    final BooleanCallback callback;

    ConfirmListener(BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onConfirm(which == DialogInterface.BUTTON_POSITIVE);
    }
}
