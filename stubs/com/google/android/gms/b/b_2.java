package com.google.android.gms.b;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the push registration service, which can't be had here: a registration gives an
 * id made on this device, and no message is ever pushed.
 */
public class b_2 {
    public static b_2 a(Context context) {
        return new b_2();
    }

    /** Registers for the sender and gives the registration id. */
    public String a(String senderId) throws IOException {
        return "local-" + UUID.randomUUID();
    }
}
