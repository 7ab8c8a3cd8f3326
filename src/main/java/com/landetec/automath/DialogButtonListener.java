package com.landetec.automath;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of a message (shareReferral) or of an input dialog (handleOption with the text).
 */
class DialogButtonListener implements DialogInterface.OnClickListener {
    final ResultCallback callback;
    final EditText field;

    DialogButtonListener(ResultCallback callback, EditText field) {
        this.callback = callback;
        this.field = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (field == null) {
            callback.shareReferral();
        } else {
            callback.handleOption(field.getText().toString());
        }
    }
}
