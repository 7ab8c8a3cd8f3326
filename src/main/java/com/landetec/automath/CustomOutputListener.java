/*
 * OK handler of the custom output dialog that OutputModeChoiceListener builds; it reads both
 * fields only when OK is pressed, so whatever text they hold then is what Scan.setInsertion stores
 * under the mode's name.
 */
package com.landetec.automath;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Sets the custom output mode from the entered prefix and suffix.
 */
class CustomOutputListener implements DialogInterface.OnClickListener {
    final Scan scan;
    final String name;
    final EditText prefix;
    final EditText suffix;

    CustomOutputListener(Scan scan, String name, EditText prefix, EditText suffix) {
        this.scan = scan;
        this.name = name;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        scan.setInsertion(name, prefix.getText().toString(), suffix.getText().toString());
    }
}
