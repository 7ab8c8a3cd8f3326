/*
 * Runs the action for the option chosen in the Answer Points menu; the zero-based index arrives
 * through handleOption. Each branch reaches the Tutor through the listener chain. It then opens
 * another dialog whose own handler carries the flow on, starts a server request, or refreshes the
 * point balance.
 */
package com.landetec.automath;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

class CreditOptionHandler extends ResultCallback {
    final CreditClickListener owner;

    CreditOptionHandler(CreditClickListener owner) {
        super(owner.owner.tutor);
        this.owner = owner;
    }

    @Override
    void handleOption(int which) {
        // Indexes follow the array order in CreditClickListener, so an index outside 0 to 6 does
        // nothing.
        switch (which) {
            case 0: {
                owner.owner.tutor.showOfferWall();
                break;
            }
            case 1: {
                owner.owner.tutor.showMessageWithCallback("Get 100 answer points for each friend you refer.", new ReferralShareHandler(this));
                owner.owner.tutor.trackEventWithoutLabel("earn_answers", "refer");
                break;
            }
            case 2: {
                // Opens the store page for this package and at the same time posts credit_rate.
                // RateCallback grants 100 points only if the server answers 11.
                owner.owner.tutor.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + owner.owner.tutor.getPackageName())));
                owner.owner.tutor.postRequest("credit_rate", new RateCallback(this));
                owner.owner.tutor.trackEventWithoutLabel("earn_answers", "rate");
                break;
            }
            case 3: {
                owner.owner.tutor.showTitledItemsDialog("Buy Points & Save", new String[]{"550 Points - $5", "1,200 Points - $10", "3,000 Points - $25", "6,200 Points - $50", "12,500 Points - $100"}, new PurchasePackageHandler(this));
                break;
            }
            case 4: {
                owner.owner.tutor.requestTutoringPrice(false, "Use a credit card and save 20% on Answer + Steps.");
                break;
            }
            case 5: {
                owner.owner.tutor.showInputDialog("Enter Referral / Promo Code", new ReferralCodeHandler(this));
                owner.owner.tutor.trackEventWithoutLabel("earn_answers", "code");
                break;
            }
            case 6: {
                // Reloads the balance, then shows a wait notice and the info dialog. One second
                // later PostDelayRefresh hides the dialog and clicks the credit view again, so the
                // menu reopens with the new points.
                owner.owner.tutor.Credit_load();
                owner.owner.tutor.showErrorMessage("It may sometimes take a couple minutes for the reward to be credited");
                owner.owner.tutor.showInfoDialog();
                new Handler().postDelayed(new PostDelayRefresh(this), 1000);
                break;
            }
        }
    }
}
