/*
 * Each click flips the flashlight to the opposite of Scan's current flashOn state.
 */
package com.landetec.automath;

import android.view.View;

class LightClickListener implements View.OnClickListener {
    final Scan scan;

    LightClickListener(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.setFlashlight(!scan.flashOn);
    }
}
