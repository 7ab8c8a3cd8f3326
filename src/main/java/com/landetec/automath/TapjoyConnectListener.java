/*
 * Handles the Tapjoy connect result. On success it registers TapjoyCurrencyListener, so earned
 * currency becomes points; on failure it only logs a warning.
 */
package com.landetec.automath;

import android.util.Log;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

class TapjoyConnectListener implements TJConnectListener {
    final Tutor tutor;

    TapjoyConnectListener(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onConnectSuccess() {
        Tapjoy.setEarnedCurrencyListener(new TapjoyCurrencyListener(this));
    }

    @Override
    public void onConnectFailure() {
        Log.w("com.landetec.pockettutor.Tutor", "onConnectFailure (line 274): ");
    }
}
