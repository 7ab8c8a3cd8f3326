/*
 * Chat item with tutor 0, a fixed upload message and timestamp Now; it is added to the list after
 * an upload.
 */
package com.landetec.automath;

import java.util.HashMap;

class DefaultMessageMap extends HashMap<String, String> {
    final UploadResultListener owner;

    DefaultMessageMap(UploadResultListener owner) {
        this.owner = owner;
        put("tutor", "0");
        put("message", "Uploaded file sent to tutor");
        put("timestamp", "Now");
    }
}
