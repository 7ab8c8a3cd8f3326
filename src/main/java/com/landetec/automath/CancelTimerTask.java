/*
 * Cancels the owner's pending dialog if one is set, then clears the field so a second run does
 * nothing.
 */
package com.landetec.automath;

class CancelTimerTask implements Runnable {
    final BaseActivity owner;

    CancelTimerTask(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.pendingDialog != null) {
            owner.pendingDialog.cancel();
            owner.pendingDialog = null;
        }
    }
}
