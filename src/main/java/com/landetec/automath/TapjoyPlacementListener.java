/*
 * Drives an offer-wall placement. It shows the content once ready and hides the info dialog when
 * there is no content, when the request fails and when content is ready. Credits are reloaded one
 * second after the content is dismissed.
 */
package com.landetec.automath;

import android.os.Handler;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

class TapjoyPlacementListener implements TJPlacementListener {
    final Tutor tutor;

    TapjoyPlacementListener(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        // A successful request that has content waits for onContentReady, so the info dialog stays
        // up here.
        if (!placement.isContentAvailable()) {
            tutor.showMessage("No Offers available. Please check back later.");
            tutor.hideInfoDialog();
        }
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        tutor.showMessage("Try again: " + error.message);
        tutor.hideInfoDialog();
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        placement.showContent();
        tutor.hideInfoDialog();
    }

    @Override
    public void onContentShow(TJPlacement placement) {
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        // The reload is posted to a Handler on the current thread's looper and runs after one
        // second.
        new Handler().postDelayed(new CreditReloadRunnable(this), 1000);
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        // Reward requests only display the item id; nothing is granted here.
        tutor.showMessage(itemId);
    }
}
