/*
 * Shows the custom keyboard when a bound field gains focus and autoShow is set; losing focus, or
 * autoShow being off, hides it.
 */
package com.landetec.automath.helper;

import android.view.View;

class FocusChangeHandler implements View.OnFocusChangeListener {
    final CustomKeyboard owner;

    FocusChangeHandler(CustomKeyboard owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && owner.autoShow)
            owner.show(v);
        else
            owner.hide();
    }
}
