/*
 * Fills the graphing screen's tables once the user confirms a long table. The min, step and max
 * captured at construction are passed to fillTables unchanged when the dialog is clicked.
 */
package com.landetec.automath;

import android.content.DialogInterface;

import java.math.BigDecimal;

/**
 * Fills the tables once a long table is confirmed.
 */
class TablesLoadConfirmListener implements DialogInterface.OnClickListener {
    final Graphing graphing;
    final BigDecimal min;
    final BigDecimal step;
    final BigDecimal max;

    TablesLoadConfirmListener(Graphing graphing, BigDecimal min, BigDecimal step, BigDecimal max) {
        this.graphing = graphing;
        this.min = min;
        this.step = step;
        this.max = max;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so any button given this listener fills the tables.
        graphing.fillTables(min, step, max);
    }
}
