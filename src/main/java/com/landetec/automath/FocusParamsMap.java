package com.landetec.automath;

import java.util.HashMap;

/**
 * Parameter map holding only "focus", set to the controller's current focus value; resumePreview
 * passes it to applyCaptureParams.
 */
class FocusParamsMap extends HashMap<String, Object> {
    final Camera2Controller controller;

    FocusParamsMap(Camera2Controller controller) {
        this.controller = controller;

        put("focus", controller.focus);
    }
}
