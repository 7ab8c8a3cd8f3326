/*
 * Handles the rate-app reply: only the exact string 11 redeems 100 points, and every other reply
 * shows Already rated.
 */
package com.landetec.automath;

class RateCallback implements StringCallback {
    final CreditOptionHandler owner;

    RateCallback(CreditOptionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        if (response.equals("11")) {
            owner.owner.owner.tutor.redeemPoints(100);
        } else {
            owner.owner.owner.tutor.showMessage("Already rated");
        }
    }
}
