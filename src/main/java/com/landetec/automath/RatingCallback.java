/*
 * Handles the tutor rating reply. 1 thanks the user and cancels the rating dialog; any other reply
 * is shown, and the dialog stays open for another try.
 */
package com.landetec.automath;

class RatingCallback implements StringCallback {
    final RatingSubmitListener owner;

    RatingCallback(RatingSubmitListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        if (response.equals("1")) {
            owner.tutor.showErrorMessage("Thanks for rating the tutor");
            owner.dialog.cancel();
        } else {
            owner.tutor.showMessage(response);
        }
    }
}
