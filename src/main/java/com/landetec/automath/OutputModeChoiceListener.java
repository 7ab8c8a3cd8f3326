/*
 * Handles a pick in Scan's output mode list, whose labels arrive as modes; the row index decides
 * the name, prefix and suffix given to Scan.setInsertion.
 */
package com.landetec.automath;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Sets what the recognized input is wrapped in: none, a Symja function, a function of the
 * functions popup, or a custom prefix and suffix.
 */
class OutputModeChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Indexed by row: rows 1 to 6 wrap with their entry, and entry 0 is never read because row 0
     * clears the insertion first.
     */
    static final String[] FUNCTIONS = {"", "N", "Rationalize", "Solve", "Factor", "Expand", "Simplify"};
    final Scan scan;
    final List<String> modes;

    OutputModeChoiceListener(Scan scan, List<String> modes) {
        this.scan = scan;
        this.modes = modes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == 0) {
            scan.setInsertion("", "", "");
        } else if (which < FUNCTIONS.length) {
            scan.setInsertion(modes.get(which), FUNCTIONS[which] + "(", ")");
        } else if (which == 7) {
            Calculator.pendingMode = 1;
            Calculator.showFunctions(scan);
        } else {
            // Any row past 7 asks for a free prefix and suffix; the fields go to
            // CustomOutputListener, and Cancel keeps the current mode.
            final EditText prefix = new EditText(scan);
            final EditText suffix = new EditText(scan);
            prefix.setHint("before");
            suffix.setHint("after");
            LinearLayout fields = new LinearLayout(scan);
            fields.setOrientation(LinearLayout.VERTICAL);
            fields.addView(prefix);
            fields.addView(suffix);
            new AlertDialog.Builder(scan).setTitle(modes.get(which)).setView(fields)
                    .setPositiveButton(R.string.ok, new CustomOutputListener(scan, modes.get(which), prefix, suffix))
                    .setNegativeButton(R.string.cancel, null).show();
        }
    }
}
