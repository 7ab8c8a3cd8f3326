/*
 * Shows the card payment popup when the preceding request replies and wires its submit button. The
 * description line is chosen in order: the fixed card prompt if showCardPrompt is set, otherwise
 * the given description, otherwise the line is hidden.
 */
package com.landetec.automath;

import android.view.View;
import android.widget.TextView;

class PaymentDialogCallback implements StringCallback {
    final Tutor tutor;
    final boolean showCardPrompt;
    final String description;

    PaymentDialogCallback(Tutor tutor, boolean showCardPrompt, String description) {
        this.tutor = tutor;
        this.showCardPrompt = showCardPrompt;
        this.description = description;
    }

    @Override
    public void onResponse(String response) {
        View paymentView = tutor.showPopupView(R.layout.payment);

        // showCardPrompt takes precedence, so a description passed with the flag set is never
        // shown.
        if (showCardPrompt) {
            TextView descriptionView = (TextView) paymentView.findViewById(R.id.payment_description);
            descriptionView.setText("Add payment details to continue. Your first 15 minutes of live tutoring will be free. You will not be charged until after your live tutoring session has ended and your free 15 minutes have ran out. You will also save 20% on Answer + Steps for adding your credit card.");
        } else if (description != null) {
            TextView descriptionView = (TextView) paymentView.findViewById(R.id.payment_description);
            descriptionView.setText(description);
        } else {
            paymentView.findViewById(R.id.payment_description).setVisibility(View.GONE);
        }

        // The listener keeps paymentView so it can read the card fields from this popup, not from
        // the clicked button.
        paymentView.findViewById(R.id.payment_submit).setOnClickListener(new PaymentSubmitListener(this, paymentView));
    }
}
