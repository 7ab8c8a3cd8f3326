/*
 * Parameter map holding only "light"; applyCaptureParams turns true into torch mode and false into
 * flash off.
 */
package com.landetec.automath;

import java.util.HashMap;

class LightParamsMap extends HashMap<String, Object> {
    final Scan scan;
    final boolean light;

    LightParamsMap(Scan scan, boolean light) {
        this.scan = scan;
        this.light = light;

        put("light", light);
    }
}
