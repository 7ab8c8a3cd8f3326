/*
 * Opens the offer wall when run, so the call can be posted to a Handler for later.
 */
package com.landetec.automath;

class TutorRefreshRunnable implements Runnable {
    final Tutor tutor;

    TutorRefreshRunnable(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void run() {
        tutor.showOfferWall();
    }
}
