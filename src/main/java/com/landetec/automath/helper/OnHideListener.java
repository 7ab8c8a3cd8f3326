package com.landetec.automath.helper;

/**
 * Registered in CustomKeyboard.listeners under a key code string and called when that key is
 * pressed.
 */
public interface OnHideListener {
    /**
     * Invoked by {@link CustomKeyboard#hideListener(int)}.
     */
    public void hide();
}
