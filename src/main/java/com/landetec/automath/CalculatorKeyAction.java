/*
 * Calculator.onCreate registers one instance per key code in the custom keyboard's listeners map,
 * and hide() runs that key's action.
 */
package com.landetec.automath;

import com.landetec.automath.helper.OnHideListener;

/**
 * The calculator's keys 110000 (compute) and 110001 (functions popup).
 */
class CalculatorKeyAction implements OnHideListener {
    final Calculator calculator;
    final int code;

    CalculatorKeyAction(Calculator calculator, int code) {
        this.calculator = calculator;
        this.code = code;
    }

    @Override
    public void hide() {
        // Every code other than 110000 opens the functions popup, so only the two registered codes
        // are expected here.
        if (code == 110000) {
            calculator.Calculate(null);
        } else {
            calculator.Functions(null);
        }
    }
}
