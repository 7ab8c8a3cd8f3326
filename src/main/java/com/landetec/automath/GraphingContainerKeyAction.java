package com.landetec.automath;

import com.landetec.automath.helper.OnHideListener;

/**
 * Key 110000: shows the chosen container, the graph or the table.
 */
class GraphingContainerKeyAction implements OnHideListener {
    final Graphing graphing;

    GraphingContainerKeyAction(Graphing graphing) {
        this.graphing = graphing;
    }

    @Override
    public void hide() {
        graphing.keyboard.hide();
        graphing.Switch(graphing.containerId);
    }
}
