/*
 * Back button of Graphing's function popup; the null check covers a click after
 * PopupDismissListener has already cleared the field.
 */
package com.landetec.automath;

import android.view.View;

/**
 * Closes the function popup.
 */
class PopupBackClickListener implements View.OnClickListener {
    final Graphing graphing;

    PopupBackClickListener(Graphing graphing) {
        this.graphing = graphing;
    }

    @Override
    public void onClick(View v) {
        if (graphing.popupWindow != null) {
            graphing.popupWindow.dismiss();
        }
    }
}
