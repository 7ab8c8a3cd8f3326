package com.tapjoy;

/**
 * Stand-in placement of the Tapjoy SDK: a request always succeeds with no content.
 */
public class TJPlacement {
    final String name;
    final TJPlacementListener listener;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        listener.onRequestSuccess(this);
    }

    public boolean isContentAvailable() {
        return false;
    }

    public void showContent() {
    }
}
