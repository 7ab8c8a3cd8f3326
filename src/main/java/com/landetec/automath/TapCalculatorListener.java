/*
 * Gesture listener that opens the full expression in Calculator.showExpression over the current
 * result dialog.
 */
package com.landetec.automath;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TapCalculatorListener extends GestureDetector.SimpleOnGestureListener {
    final Scan scan;
    final String expression;

    TapCalculatorListener(Scan scan, String expression) {
        this.scan = scan;
        this.expression = expression;
    }

    /**
     * Fires on a single tap once the detector has ruled out a double tap, so a double tap does not
     * open the expression.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        Calculator.showExpression(scan, expression, scan.resultDialog);
        return true;
    }
}
