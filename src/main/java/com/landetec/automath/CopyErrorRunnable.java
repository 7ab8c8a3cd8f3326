/*
 * Shows the error_data_copy message through Scan, packaged as a Runnable.
 */
package com.landetec.automath;

class CopyErrorRunnable implements Runnable {
    final Scan scan;

    CopyErrorRunnable(Scan scan) {
        this.scan = scan;
    }

    @Override
    public void run() {
        scan.showMessageRes(R.string.error_data_copy);
    }
}
