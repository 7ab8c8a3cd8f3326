package com.landetec.automath.helper;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The keyboard view that CustomKeyboard drives; keyMode is 1 while the primary layout shows.
 */
public class KeyboardV extends KeyboardView {
    public int keyMode = 1;

    public KeyboardV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
