/*
 * Shows the reward from a JSON reply on the Scan result view. It reads "amount" and "total" as
 * strings and sets the reward texts, then makes the view clickable.
 */
package com.landetec.automath;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

class RewardRunnable implements Runnable {
    final RewardCallback owner;
    final String json;

    RewardRunnable(RewardCallback owner, String json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // The view becomes visible before the fields are read, so a missing "amount" or
            // "total" leaves it shown without a click listener; a body that is not JSON changes
            // nothing.
            owner.view.setVisibility(View.VISIBLE);
            owner.scan.resultView.findViewById(R.id.camera_result_subtitle_reward).setVisibility(View.VISIBLE);
            ((TextView) owner.scan.resultView.findViewById(R.id.camera_result_subtitle_reward_amount)).setText(jsonObject.getString("amount") + " answer point" + (jsonObject.getString("amount").equals("1") ? "" : "s") + " earned!");
            ((TextView) owner.scan.resultView.findViewById(R.id.camera_result_subtitle_reward_total)).setText(jsonObject.getString("total") + " Total");

            owner.view.setOnClickListener(owner.listener);
        } catch (Exception e) {
            // malformed reward data is ignored
        }
    }
}
