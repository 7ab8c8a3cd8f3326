/*
 * Routes a click on a bound field to the owning CustomKeyboard: its own keyboard when autoShow is
 * set, otherwise the platform soft keyboard.
 */
package com.landetec.automath.helper;

import android.view.View;

class ClickHandler implements View.OnClickListener {
    final CustomKeyboard owner;

    ClickHandler(CustomKeyboard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.autoShow) {
            owner.show(v);
        } else {
            owner.showDefault(v);
        }
    }
}
