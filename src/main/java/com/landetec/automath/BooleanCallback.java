package com.landetec.automath;

/**
 * Receives the answer of a confirmation dialog.
 */
interface BooleanCallback {
    void onConfirm(boolean confirm);
}
