/*
 * Links a dialog list click to a ResultCallback. The dialog is dismissed first, then the
 * zero-based item index is passed to handleOption.
 */
package com.landetec.automath;

import android.content.DialogInterface;

class DialogChoiceListener implements DialogInterface.OnClickListener {
    final BaseActivity owner;
    final ResultCallback choice;

    DialogChoiceListener(BaseActivity owner, ResultCallback choice) {
        this.owner = owner;
        this.choice = choice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        choice.handleOption(which);
    }
}
