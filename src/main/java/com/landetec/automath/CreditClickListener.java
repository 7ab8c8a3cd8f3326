/*
 * Opens the Answer Points menu when the credit view is tapped. It logs an event, then shows a
 * themed list of seven options whose chosen index goes to CreditOptionHandler. The view is kept so
 * a delayed refresh can click it again.
 */
package com.landetec.automath;

import android.view.View;

class CreditClickListener implements View.OnClickListener {
    final PriceLoader owner;
    final View view;

    CreditClickListener(PriceLoader owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        owner.tutor.trackEventWithoutLabel("earn_answers", "open");
        // The order of this array must match the case numbers in CreditOptionHandler; reordering
        // it changes which action each row runs.
        owner.tutor.showThemedItemsDialog("Answer Points: " + owner.tutor.points, "100 points = 1 Answer, 500 points = 1 Answer + Steps", new String[]{"Earn Answer Points", "Refer Friends (+100 Points)", "Rate AutoMath (+100 Points)", "Buy Points & Save", "Use Credit Card & Save", "Referral / Promo Code", "Refresh Answer Points"}, new CreditOptionHandler(this), owner.tutor.mapOf("theme", R.style.AlertDialogTheme));
    }
}
