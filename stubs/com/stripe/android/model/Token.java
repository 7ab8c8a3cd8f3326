package com.stripe.android.model;

/** Stand-in token of the Stripe SDK. */
public class Token {
    final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
