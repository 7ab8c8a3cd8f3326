/*
 * Runs the retry loop for its owner: each pass takes the owner's current request, starts an
 * attempt through the owner's abstract a(...) and blocks on a latch until the listener reports a
 * result. Success sets CONNECTED, notifies queued listeners and ends the loop; failure notifies
 * them, grows the shared interval f and waits in the owner's a(long), which the owner's b() can
 * cut short. d() sets the cancel flag and wakes that wait, and c() clears the owner's e and turns
 * RETRYING into STOPPED.
 */
package com.tapjoy.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.tapjoy.TJConnectListener;

import java.util.concurrent.CountDownLatch;

/**
 * A background task that keeps trying to connect until it succeeds or is cancelled, waiting with
 * a growing backoff between attempts. It watches connectivity changes while it runs.
 */
final class TapjoyConnectAutoRetry$b extends df {

    final TapjoyConnectAutoRetry a;

    TapjoyConnectAutoRetry$b(TapjoyConnectAutoRetry owner) {
        this.a = owner;
    }

    @Override
    protected final void d() {
        // The flag alone would leave the loop asleep in a backoff wait; the owner's b() signals
        // that wait so the loop rechecks the flag promptly.
        cancelled = true;
        a.b();
    }

    @Override
    protected final void a() {
        a.a(TapjoyConnectAutoRetry$c.RETRYING);
    }

    @Override
    protected final void c() {
        // Clears the owner's reference only if it still points to this worker, so a newer worker
        // stored in e is kept.
        if (a.e == this) {
            a.e = null;
        }
        // CONNECTED is left alone; only RETRYING drops back to STOPPED.
        if (a.a() == TapjoyConnectAutoRetry$c.RETRYING) {
            a.a(TapjoyConnectAutoRetry$c.STOPPED);
        }
    }

    @Override
    protected final void b() {
        context = a.c().a;
        context.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        try {
            while (!cancelled) {
                final CountDownLatch latch = new CountDownLatch(1);
                // c() runs on every pass, so a request queued during the previous attempt or wait
                // replaces the current one first.
                TapjoyConnectAutoRetry$a request = a.c();
                if (!a.a(request.a, request.b, request.c, new TJConnectListener() {
                    @Override
                    public final void onConnectSuccess() {
                        connected = true;
                        latch.countDown();
                    }

                    @Override
                    public final void onConnectFailure() {
                        latch.countDown();
                    }
                })) {
                    // If the attempt cannot even start, listeners hear a failure and the loop ends
                    // without any backoff.
                    a.a(false);
                    break;
                }

                try {
                    latch.await();
                } catch (InterruptedException ex) {
                    // pass through
                }

                if (connected) {
                    a.a(TapjoyConnectAutoRetry$c.CONNECTED);
                    a.a(true);
                    break;
                }

                a.a(false);

                // Quadruple the wait for the next attempt, capped at one hour
                long backoffMillis = Math.max(a.f, 1000L);
                // Starting at 1000 ms the waits run 1000, 4000, 16000, 64000, 256000 and 1024000
                // ms; the next value, 4096000, is capped so every later wait is 3600000 ms.
                a.f = Math.min(backoffMillis << 2, 3600000L);

                a.a(backoffMillis);
            }
        } finally {
            // Runs whether the loop breaks or throws, undoing the registration made before the
            // try.
            unregisterReceiver();
        }
    }

    private void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    private Context context;
    private boolean cancelled;
    boolean connected;
    private BroadcastReceiver receiver = new TapjoyConnectAutoRetry$b$2(this);

}
