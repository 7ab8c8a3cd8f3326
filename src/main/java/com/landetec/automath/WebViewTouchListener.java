/*
 * Gives a WebView in the scan result a grey pressed look and passes every touch on to a
 * GestureDetector.
 */
package com.landetec.automath;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

class WebViewTouchListener implements View.OnTouchListener {
    final Scan scan;
    final WebView webView;
    final GestureDetector detector;

    WebViewTouchListener(Scan scan, WebView webView, GestureDetector detector) {
        this.scan = scan;
        this.webView = webView;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Grey highlight while the finger is down. ACTION_UP or ACTION_CANCEL clears it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            webView.setBackgroundColor(Color.parseColor("#dddddd"));
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }

        // The detector must see the whole event stream, both down and up, to recognise taps.
        detector.onTouchEvent(event);

        // Returning false leaves the event to the WebView's own handling, such as scrolling.
        return false;
    }
}
