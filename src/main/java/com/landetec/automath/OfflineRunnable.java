/*
 * Runs on the UI thread after a failed reward request. It shows the result subtitle with a prompt
 * to go online and makes the view clickable.
 */
package com.landetec.automath;

import android.view.View;
import android.widget.TextView;

class OfflineRunnable implements Runnable {
    final RewardCallback owner;

    OfflineRunnable(RewardCallback owner) {
        this.owner = owner;
    }

    /**
     * The listener is set last, so the view shows before it becomes clickable.
     */
    @Override
    public void run() {
        owner.view.setVisibility(View.VISIBLE);

        TextView textView = (TextView) owner.scan.resultView.findViewById(R.id.camera_result_subtitle_text);

        textView.setVisibility(View.VISIBLE);
        textView.setText("enable internet to earn answer points");

        owner.view.setOnClickListener(owner.listener);
    }
}
