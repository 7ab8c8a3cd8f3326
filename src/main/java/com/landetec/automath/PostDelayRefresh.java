package com.landetec.automath;

class PostDelayRefresh implements Runnable {
    final CreditOptionHandler owner;

    PostDelayRefresh(CreditOptionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs hideInfoDialog, then re-clicks the credit view to reopen the points menu.
        owner.owner.owner.tutor.hideInfoDialog();
        owner.owner.view.performClick();
    }
}
