/*
 * Closes the scan result and opens the Calculator activity, handing it the recognised input as an
 * extra.
 */
package com.landetec.automath;

import android.content.Intent;
import android.view.View;

class CalculateClickListener implements View.OnClickListener {
    final Scan scan;
    final String input;

    CalculateClickListener(Scan scan, String input) {
        this.scan = scan;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        scan.dismissResult();
        // Each doubled "==" becomes a single "="; for example, "x==4" is passed on as "x=4".
        scan.startActivity(new Intent(scan, Calculator.class).putExtra("input", input.replace("==", "=")));
    }
}
