package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the push registration service, which can't be had here: a registration gives an
 * id made on this device, and no message is ever pushed.
 */
public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** Registers for the sender and gives the registration id. */
    public String register(String senderId) throws IOException {
        return "local-" + UUID.randomUUID();
    }
}
