/*
 * Replaces any dialog held in activity.pendingDialog with a new indeterminate progress dialog that
 * has an empty title and message.
 */
package com.landetec.automath;

import android.app.ProgressDialog;

class ProgressDialogRunnable implements Runnable {
    final BaseActivity activity;

    ProgressDialogRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // An existing dialog is closed through hideInfoDialog before the new one overwrites the
        // reference.
        if (activity.pendingDialog != null) {
            activity.hideInfoDialog();
        }

        activity.pendingDialog = ProgressDialog.show(activity, "", "", true);
        activity.pendingDialog.show();
    }
}
