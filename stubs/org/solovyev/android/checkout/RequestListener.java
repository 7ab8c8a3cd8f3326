package org.solovyev.android.checkout;

/** Stand-in interface of the billing library. */
public interface RequestListener<R> {
    void onSuccess(R result);

    void onError(int response, Exception e);
}
