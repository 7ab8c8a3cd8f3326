/*
 * Serializes connect requests behind a ReentrantLock and tracks them through the states STOPPED,
 * TRYING, RETRYING, BACKOFF and CONNECTED. connect queues the caller's listener, then by state
 * starts a first attempt through the subclass's abstract a(Context, String, Hashtable,
 * TJConnectListener), parks the request as pending, wakes a backoff wait or reports success at
 * once. A failed first attempt hands over to a TapjoyConnectAutoRetry$b worker, which calls back
 * into c(), a(boolean), a(long) and the state setter while retrying. Each queued listener is
 * notified once, on the next outcome, and then discarded.
 */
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
        // state is volatile, so this read takes no lock.
        return state == TapjoyConnectAutoRetry$c.CONNECTED;
    }

    public boolean connect(Context context, String sdkKey, Hashtable options, TJConnectListener listener) {
        lock.lock();
        try {
            if (listener != null) {
                // A null listener is not queued; a queued one waits for the next reported outcome.
                listeners.addLast(AndroidListenerProxy.<TJConnectListener>newProxyInstance(listener, TJConnectListener.class));
            }

            // Make a new connect request
            if (!(context instanceof Application)) {
                // A non-Application context is replaced by its application context before being
                // stored in the request.
                context = context.getApplicationContext();
            }
            TapjoyConnectAutoRetry$a request = new TapjoyConnectAutoRetry$a(this, context, sdkKey, options);

            switch (state) {
            case STOPPED:
                // Only STOPPED starts an attempt directly; a true return from the subclass means
                // the attempt started and this listener will report its result.
                currentRequest = request;
                if (a(currentRequest.a, currentRequest.b, currentRequest.c, new TJConnectListener() {
                    @Override
                    public final void onConnectSuccess() {
                        a(TapjoyConnectAutoRetry$c.CONNECTED);
                        a(true);
                    }

                    @Override
                    public final void onConnectFailure() {
                        // The first failure creates the retry worker and records it in e before
                        // the queued listeners hear of the failure.
                        e = new TapjoyConnectAutoRetry$b(TapjoyConnectAutoRetry.this);
                        e.f();
                        a(false);
                    }
                })) {
                    a(TapjoyConnectAutoRetry$c.TRYING);
                } else {
                    // If the attempt cannot start, the listeners just queued are dropped with no
                    // callback and the state stays STOPPED.
                    listeners.clear();
                    return false;
                }
                break;
            case RETRYING:
                // While an attempt is in progress, the new request waits in pendingRequest until
                // the next c() call promotes it.
                pendingRequest = request;
                break;
            case BACKOFF:
                pendingRequest = request;
                // b() resets the interval to 1000 ms and signals the waiting worker, so the new
                // request is tried without waiting out the backoff.
                b();
                break;
            case TRYING:
                pendingRequest = request;
                break;
            case CONNECTED:
                // Already connected so notify the listener immediately
                a(true);
                break;
            default:
                // Any other state is reset to STOPPED and the request is refused.
                a(TapjoyConnectAutoRetry$c.STOPPED);
                return false;
            }
            return true;
        } finally {
            lock.unlock();
        }
    }

    final TapjoyConnectAutoRetry$c a() {
        return state;
    }

    /**
     * The lock is reentrant, so this works while it is already held, as in a(long).
     */
    void a(TapjoyConnectAutoRetry$c newState) {
        lock.lock();
        try {
            this.state = newState;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Promotes a pending request, if any, to the current one and returns the current request.
     */
    final TapjoyConnectAutoRetry$a c() {
        lock.lock();
        try {
            if (pendingRequest != null) {
                currentRequest = pendingRequest;
                pendingRequest = null;
            }
            return currentRequest;
        } finally {
            lock.unlock();
        }
    }

    void a(boolean success) {
        final ArrayList<TJConnectListener> list;

        lock.lock();
        try {
            // With nothing queued, returns without calling anything.
            if (listeners.size() == 0) {
                return;
            }
            // Listeners are copied and cleared under the lock but called after it is released, so
            // callbacks run unlocked and listeners added meanwhile wait for the next outcome.
            list = new ArrayList<TJConnectListener>(listeners);
            listeners.clear();
        } finally {
            lock.unlock();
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
        lock.lock();
        try {
            f = 1000L;
            wakeUp.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Waits for the given backoff interval unless woken up earlier.
     */
    final boolean a(long waitMillis) {
        lock.lock();
        try {
            a(TapjoyConnectAutoRetry$c.BACKOFF);
            // await returns true when b() signals before the timeout, and the interval then goes
            // back to 1000 ms; a timeout leaves f as the worker grew it.
            if (wakeUp.await(waitMillis, TimeUnit.MILLISECONDS)) {
                f = 1000L;
            }
        } catch (InterruptedException ex) {
            return false;
        } finally {
            // Whether the wait times out, is signalled or is interrupted, the state returns to
            // RETRYING before the lock is released.
            a(TapjoyConnectAutoRetry$c.RETRYING);
            lock.unlock();
        }
        return false;
    }

    protected abstract boolean a(Context context, String sdkKey, Hashtable options, TJConnectListener listener);

    /**
     * Guards currentRequest, pendingRequest, listeners and writes to state; wakeUp is the
     * condition that a(long) waits on and b() signals.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition wakeUp = lock.newCondition();

    private volatile TapjoyConnectAutoRetry$c state = TapjoyConnectAutoRetry$c.STOPPED;

    private TapjoyConnectAutoRetry$a currentRequest;
    /**
     * Holds a request that arrived during an attempt. c() promotes it to currentRequest before the
     * next try.
     */
    private TapjoyConnectAutoRetry$a pendingRequest;
    private final LinkedList listeners = new LinkedList();
    /**
     * The active retry worker, or null once it has finished and cleared itself.
     */
    TapjoyConnectAutoRetry$b e;
    /**
     * Next backoff interval in milliseconds: reset to 1000 by b() and by a signalled wait, and
     * grown by the worker after each failure.
     */
    long f = 1000L;
}
