package com.landetec.automath;

/**
 * The API's reply to credited points: "1", then the points are reloaded.
 */
class PointsRedeemCallback implements StringCallback {
    final Tutor tutor;
    final int amount;

    PointsRedeemCallback(Tutor tutor, int amount) {
        this.tutor = tutor;
        this.amount = amount;
    }

    @Override
    public void onResponse(String response) {
        if (response.equals("1")) {
            tutor.showErrorMessage(amount + " Answer Points Credited!");
            tutor.Credit_load();
        } else {
            tutor.showMessage(response);
        }
    }
}
