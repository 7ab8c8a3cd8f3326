/*
 * Clears Graphing's popupWindow when the popup closes in any way, so a null field means no popup
 * is open.
 */
package com.landetec.automath;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final Graphing graphing;

    PopupDismissListener(Graphing graphing) {
        this.graphing = graphing;
    }

    @Override
    public void onDismiss() {
        graphing.popupWindow = null;
    }
}
