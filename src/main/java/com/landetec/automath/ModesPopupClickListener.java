package com.landetec.automath;

import android.view.View;

/**
 * A click on the modes popup toggles the multi mode.
 */
class ModesPopupClickListener implements View.OnClickListener {
    final Scan scan;

    ModesPopupClickListener(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.Mode_quick(v);
    }
}
