package com.landetec.automath;

import com.landetec.automath.helper.OnHideListener;

/**
 * Key 110001: opens the functions popup, which inserts into the focused field.
 */
class GraphingFunctionsKeyAction implements OnHideListener {
    final Graphing graphing;

    GraphingFunctionsKeyAction(Graphing graphing) {
        this.graphing = graphing;
    }

    @Override
    public void hide() {
        Calculator.showFunctions(graphing);
    }
}
