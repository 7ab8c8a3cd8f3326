/*
 * Applies the tapped row of the graph menu to Graphing's graph view, chosen by the row's index
 * alone, so the menu's item order and these cases must change together.
 */
package com.landetec.automath;

import android.content.DialogInterface;

/**
 * The graph menu's rows, in Graph_menu's order: resize, reset, zoom in, zoom out, save image.
 */
class GraphMenuClickListener implements DialogInterface.OnClickListener {
    final Graphing graphing;

    GraphMenuClickListener(Graphing graphing) {
        this.graphing = graphing;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any index past 4 falls through with no action.
        switch (which) {
            case 0:
                graphing.graphView.fit();
                break;
            case 1:
                graphing.graphView.reset();
                break;
            case 2:
                graphing.graphView.zoom(0.5);
                break;
            case 3:
                graphing.graphView.zoom(2);
                break;
            case 4:
                // saveImage reports success as a boolean; success gets a dialog, failure only a
                // toast.
                if (graphing.graphView.saveImage()) {
                    graphing.showMessageRes(R.string.image_saved);
                } else {
                    graphing.showErrorMessage("Unable to save the image");
                }
                break;
        }
    }
}
