/*
 * Request option map that starts with loading set to true.
 */
package com.landetec.automath;

import java.util.HashMap;

class LoadingParamsMap extends HashMap<String, Object> {
    final Tutor tutor;

    LoadingParamsMap(Tutor tutor) {
        this.tutor = tutor;
        put("loading", true);
    }
}
