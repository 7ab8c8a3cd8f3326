package com.stripe.android;

import com.stripe.android.model.Token;

/** Stand-in callback of the Stripe SDK. */
public abstract class TokenCallback {
    public abstract void onError(Exception error);

    public abstract void onSuccess(Token token);
}
