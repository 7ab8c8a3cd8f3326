/*
 * Hands a fixed expression to Calculator.calculateExpression, using the Scan activity as context,
 * when the view is clicked.
 */
package com.landetec.automath;

import android.view.View;

class CalculateExpressionClickListener implements View.OnClickListener {
    final Scan scan;
    final String expression;

    CalculateExpressionClickListener(Scan scan, String expression) {
        this.scan = scan;
        this.expression = expression;
    }

    @Override
    public void onClick(View v) {
        Calculator.calculateExpression(scan, expression);
    }
}
