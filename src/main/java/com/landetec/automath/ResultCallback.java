package com.landetec.automath;

/**
 * The outcome of a dialog or a purchase; each subclass overrides the outcomes it handles.
 */
abstract class ResultCallback {
    final BaseActivity activity;

    ResultCallback(BaseActivity activity) {
        this.activity = activity;
    }

    /** The index of the chosen item. */
    void handleOption(int which) {
    }

    /** The text that was entered. */
    void handleOption(String value) {
    }

    void handlePurchase(String currency, String purchaseSignature, String purchaseData, String productSku) {
    }

    /** The message's OK: share the referral. */
    void shareReferral() {
    }
}
