/*
 * Maps the chosen row of the Buy Points dialog to a points product id and starts the purchase
 * through the Tutor.
 */
package com.landetec.automath;

class PurchasePackageHandler extends ResultCallback {
    final CreditOptionHandler owner;

    PurchasePackageHandler(CreditOptionHandler owner) {
        super(owner.owner.owner.tutor);
        this.owner = owner;
    }

    @Override
    void handleOption(int which) {
        // Indexes follow the price list order in CreditOptionHandler, e.g. row 2 (3,000 Points -
        // $25) buys points_3000. Any other index does nothing.
        switch (which) {
            case 0: {
                owner.owner.owner.tutor.purchase("points_550");
                break;
            }
            case 1: {
                owner.owner.owner.tutor.purchase("points_1200");
                break;
            }
            case 2: {
                owner.owner.owner.tutor.purchase("points_3000");
                break;
            }
            case 3: {
                owner.owner.owner.tutor.purchase("points_6200");
                break;
            }
            case 4: {
                owner.owner.owner.tutor.purchase("points_12500");
                break;
            }
        }
    }
}
