package com.landetec.automath;

import android.app.Dialog;
import android.view.View;

/**
 * The math mode is the clicked row's tag, its index in the popup.
 */
class MathModeClickListener implements View.OnClickListener {
    final Scan scan;
    final Dialog popup;

    MathModeClickListener(Scan scan, Dialog popup) {
        this.scan = scan;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        scan.mathMode = (Integer) v.getTag();
        scan.getPrefs().edit().putInt("camera_math_mode", scan.mathMode).apply();
        popup.dismiss();
    }
}
