/*
 * Opens the calculator from the Scan screen; the intent carries no "input" extra, so the
 * calculator falls back to its last saved input.
 */
package com.landetec.automath;

import android.content.Intent;
import android.view.View;

class CalculatorClickListener implements View.OnClickListener {
    final Scan scan;

    CalculatorClickListener(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.startActivity(new Intent(scan, Calculator.class));
    }
}
