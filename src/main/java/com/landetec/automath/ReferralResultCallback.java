/*
 * Handles the code check reply: 1 redeems 100 points, and anything else is shown as the message.
 */
package com.landetec.automath;

class ReferralResultCallback implements StringCallback {
    final ReferralCodeHandler owner;

    ReferralResultCallback(ReferralCodeHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        if (response.equals("1")) {
            owner.owner.owner.owner.tutor.redeemPoints(100);
        } else {
            owner.owner.owner.owner.tutor.showMessage(response);
        }
    }
}
