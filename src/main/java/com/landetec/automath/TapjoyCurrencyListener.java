/*
 * When Tapjoy reports earned currency, tells the user the amount and name, then redeems the same
 * amount as points.
 */
package com.landetec.automath;

import com.tapjoy.TJEarnedCurrencyListener;

class TapjoyCurrencyListener implements TJEarnedCurrencyListener {
    final TapjoyConnectListener owner;

    TapjoyCurrencyListener(TapjoyConnectListener owner) {
        this.owner = owner;
    }

    @Override
    public void onEarnedCurrency(String currencyName, int amount) {
        owner.tutor.showMessage("You've just earned " + amount + " " + currencyName);
        owner.tutor.redeemPoints(amount);
    }
}
