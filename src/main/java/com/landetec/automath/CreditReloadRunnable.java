/*
 * Reloads the Tutor's credit data when run; it is posted with a delay after offer-wall content is
 * dismissed.
 */
package com.landetec.automath;

class CreditReloadRunnable implements Runnable {
    final TapjoyPlacementListener owner;

    CreditReloadRunnable(TapjoyPlacementListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.tutor.Credit_load();
    }
}
