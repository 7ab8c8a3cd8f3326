/*
 * Handles the server reply after a card token is sent. The reply 1 means success; any other reply
 * is shown to the user as the message.
 */
package com.landetec.automath;

class CustomerCallback implements StringCallback {
    final StripeTokenCallback owner;

    CustomerCallback(StripeTokenCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        if (response.equals("1")) {
            owner.owner.owner.tutor.dismissDialog();
            owner.owner.owner.tutor.cardOnFile = true; // the card is on file; the prices reload with its discount
            owner.owner.owner.tutor.Credit_load();

            // Success goes straight on to tutoring only when the payment dialog was opened with
            // the card prompt.
            if (owner.owner.owner.showCardPrompt) {
                owner.owner.owner.tutor.prepareTutoring();
            }
        } else {
            owner.owner.owner.tutor.showMessage(response);
        }
    }
}
