/*
 * Checks that showing a scan result earns answer points from the ledger behind BaseActivity.api,
 * and that an offline message appears once that server is gone. text polls one result view until
 * it contains the expected fragment. Each round sleeps 50 ms and then runs the main looper, for at
 * most 100 rounds, about five seconds, before returning whatever the view holds.
 */
package com.landetec.automath;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.SpannableString;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    static String text(Scan scan, int id, String waitFor) throws InterruptedException {
        TextView view = (TextView) scan.resultView.findViewById(id);
        for (int i = 0; i < 100 && !view.getText().toString().contains(waitFor); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    @Test
    public void answersEarnPointsFromTheLedgerOrSayOffline() throws Exception {
        ApiServer server = new ApiServer(0);
        // The port is read back from the running server rather than fixed, and the API base URL is
        // pointed at it before the activity is built.
        BaseActivity.api = "http://127.0.0.1:" + server.port() + "/a/";
        Scan scan = Robolectric.buildActivity(Scan.class).setup().get();
        scan.Result("12+30", new SpannableString("12+30 = 42"));
        assertEquals("10 answer points earned!", text(scan, R.id.camera_result_subtitle_reward_amount, "earned"));
        assertEquals("10 Total", text(scan, R.id.camera_result_subtitle_reward_total, "Total"));
        scan.Result("12+30", new SpannableString("12+30 = 42"));
        // A second identical result adds another 10, so the server keeps the running total between
        // calls.
        assertEquals("20 Total", text(scan, R.id.camera_result_subtitle_reward_total, "20"));
        server.stop();
        // With the server stopped, the reward request cannot succeed, and the subtitle shows the
        // message asking for internet instead of a reward.
        scan.Result("12+30", new SpannableString("12+30 = 42"));
        assertEquals("enable internet to earn answer points", text(scan, R.id.camera_result_subtitle_text, "internet"));
    }
}
