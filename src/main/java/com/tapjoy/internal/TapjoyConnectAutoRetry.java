package com.tapjoy.internal;

import android.app.Application;
import android.content.Context;

import com.tapjoy.TJConnectListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wrapper that provides "autoretry" and exponential backoff when connecting to Tapjoy fails.
 */
public abstract class TapjoyConnectAutoRetry {
    /**
     * Returns whether connection to Tapjoy is established.
     */
    public boolean isConnected() {
        return c_3 == TapjoyConnectAutoRetry$c.CONNECTED;
    }

    public boolean connect(Context context, String sdkKey, Hashtable options, TJConnectListener listener) {
        // Queues the listener, then acts by state. STOPPED starts a first attempt. TRYING and
        // RETRYING keep the request as pending. BACKOFF also wakes the waiting retry. CONNECTED
        // notifies at once.
        a.lock();
        try {
            if (listener != null) {
                // Queued listeners are all notified together on the next outcome, then dropped.
                d.addLast(AndroidListenerProxy.<TJConnectListener>newProxyInstance(listener, TJConnectListener.class));
            }

            // Make a new connect request
            if (!(context instanceof Application)) {
                // Only the application context is kept, because requests are held across retries
                // that can outlive the caller's activity.
                context = context.getApplicationContext();
            }
            TapjoyConnectAutoRetry$a request = new TapjoyConnectAutoRetry$a(this, context, sdkKey, options);

            switch (c_3) {
            case STOPPED:
                g = request;
                if (a(g.a, g.b, g.c, new TJConnectListener() {
                    @Override
                    public final void onConnectSuccess() {
                        a(TapjoyConnectAutoRetry$c.CONNECTED);
                        a(true);
                    }

                    @Override
                    public final void onConnectFailure() {
                        // Stored in e so that the retry task can clear its own reference when it
                        // finishes.
                        e = new TapjoyConnectAutoRetry$b(TapjoyConnectAutoRetry.this);
                        e.f();
                        a(false);
                    }
                })) {
                    a(TapjoyConnectAutoRetry$c.TRYING);
                } else {
                    // If the first attempt cannot start, queued listeners are discarded without
                    // any callback.
                    d.clear();
                    return false;
                }
                break;
            case RETRYING:
                h = request;
                break;
            case BACKOFF:
                h = request;
                b();
                break;
            case TRYING:
                h = request;
                break;
            case CONNECTED:
                // Already connected so notify the listener immediately
                a(true);
                break;
            default:
                a(TapjoyConnectAutoRetry$c.STOPPED);
                return false;
            }
            return true;
        } finally {
            a.unlock();
        }
    }

    final TapjoyConnectAutoRetry$c a() {
        return c_3;
    }

    void a(TapjoyConnectAutoRetry$c newState) {
        a.lock();
        try {
            this.c_3 = newState;
        } finally {
            a.unlock();
        }
    }

    /**
     * Promotes a pending request, if any, to the current one and returns the current request.
     */
    final TapjoyConnectAutoRetry$a c() {
        a.lock();
        try {
            if (h != null) {
                g = h;
                h = null;
            }
            return g;
        } finally {
            a.unlock();
        }
    }

    void a(boolean success) {
        final ArrayList<TJConnectListener> list;

        // Listeners are copied and cleared under the lock, then called without it. Listeners added
        // meanwhile wait for the next result.
        a.lock();
        try {
            if (d.size() == 0) {
                return;
            }
            list = new ArrayList<TJConnectListener>(d);
            d.clear();
        } finally {
            a.unlock();
        }

        Iterator<TJConnectListener> it = list.iterator();
        while (it.hasNext()) {
            TJConnectListener listener = it.next();
            if (success) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        }
    }

    /**
     * Resets the backoff interval and wakes up a waiting retry.
     */
    final void b() {
        a.lock();
        try {
            // 1000 ms is the starting backoff, and the retry loop grows it from there.
            f = 1000L;
            b.signal();
        } finally {
            a.unlock();
        }
    }

    /**
     * Waits for the given backoff interval unless woken up earlier.
     */
    final boolean a(long waitMillis) {
        a.lock();
        try {
            a(TapjoyConnectAutoRetry$c.BACKOFF);
            // An early signal from b() resets the backoff to 1000 ms. The state returns to
            // RETRYING on every exit.
            if (b.await(waitMillis, TimeUnit.MILLISECONDS)) {
                f = 1000L;
            }
        } catch (InterruptedException ex) {
            return false;
        } finally {
            a(TapjoyConnectAutoRetry$c.RETRYING);
            a.unlock();
        }
        return false;
    }

    protected abstract boolean a(Context context, String sdkKey, Hashtable options, TJConnectListener listener);

    private final ReentrantLock a = new ReentrantLock();
    private final Condition b = a.newCondition();

    /**
     * Volatile so that isConnected and a() can read the state without taking the lock.
     */
    private volatile TapjoyConnectAutoRetry$c c_3 = TapjoyConnectAutoRetry$c.STOPPED;

    private TapjoyConnectAutoRetry$a g;
    /**
     * Holds a request that arrived during an attempt. c() promotes it to g before the next try.
     */
    private TapjoyConnectAutoRetry$a h;
    private final LinkedList d = new LinkedList();
    TapjoyConnectAutoRetry$b e;
    /**
     * Backoff in milliseconds before the next retry, updated by the retry task.
     */
    long f = 1000L;
}
