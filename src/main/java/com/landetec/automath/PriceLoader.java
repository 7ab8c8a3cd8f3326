/*
 * Applies the server's credit reply to the Tutor screen. It stores the points, sets the prices and
 * FREE labels, and shows the live-tutoring price only when it is offered. Finally it shows the
 * credit view and wires it to the Answer Points menu. Any parse error or missing key is swallowed,
 * and the steps after it are skipped.
 */
package com.landetec.automath;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

class PriceLoader implements StringCallback {
    final Tutor tutor;

    PriceLoader(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // The server's "code" field lands in referralCode, which the referral share text embeds.
            tutor.referralCode = json.getString("code");
            tutor.points = json.getInt("points");

            // A question_1_price key marks a card on file and replaces mediumPrice with the
            // discounted price.
            if (json.has("question_1_price")) {
                tutor.cardOnFile = true;
                tutor.mediumPrice = "$" + json.getString("question_1_price");

                // mediumFree still holds the value from the previous load here, because it is
                // recomputed only further down.
                if (!tutor.mediumFree) {
                    TextView text = (TextView) tutor.findViewById(R.id.tutor_ask_question_medium_price);
                    text.setText(tutor.mediumPrice);

                    text = (TextView) tutor.findViewById(R.id.tutor_ask_question_medium_price_save);
                    text.setText("20% Off");
                }
            }

            View tutoring = tutor.findViewById(R.id.tutor_ask_question_tutoring_price);
            tutoring.setVisibility(json.getInt("free_live_tutoring") == 1 ? View.VISIBLE : View.GONE);

            TextView short_price = (TextView) tutor.findViewById(R.id.tutor_ask_question_short_price);
            // The thresholds match the menu text: 100 points cover a short answer, 500 a medium
            // one. E.g. 320 points makes the short tier FREE, and the medium tier keeps its price.
            short_price.setText(tutor.points < 100 ? tutor.shortPrice : "FREE");
            tutor.shortFree = tutor.points >= 100;

            TextView medium_price = (TextView) tutor.findViewById(R.id.tutor_ask_question_medium_price);
            // This overwrites the medium text set above, so the card price stays visible only
            // while points are under 500.
            medium_price.setText(tutor.points >= 500 ? "FREE" : tutor.mediumPrice);
            tutor.mediumFree = tutor.points >= 500;

            View creditView = tutor.findViewById(R.id.tutor_credit);
            creditView.setVisibility(View.VISIBLE);

            creditView.setOnClickListener(new CreditClickListener(this, creditView));
        } catch (Exception e) {
        }
    }
}
