package com.landetec.automath;

class PostDelayRefresh implements Runnable {
    final CreditOptionHandler owner;

    PostDelayRefresh(CreditOptionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs showHelpDialog, then re-clicks the credit view to reopen the points menu.
        owner.owner.owner.tutor.showHelpDialog();
        owner.owner.view.performClick();
    }
}
