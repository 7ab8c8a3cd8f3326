/*
 * Lets the field handle the touch itself, then hides the platform soft keyboard, and returns true
 * so the touch is consumed and not dispatched to the view a second time.
 */
package com.landetec.automath.helper;

import android.view.MotionEvent;
import android.view.View;

class TouchHandler implements View.OnTouchListener {
    final CustomKeyboard owner;

    TouchHandler(CustomKeyboard owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.onTouchEvent(event);
        owner.hideSoftInput();
        return true;
    }
}
