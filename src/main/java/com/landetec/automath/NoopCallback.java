/*
 * Response callback that discards whatever the request returns.
 */
package com.landetec.automath;

class NoopCallback implements StringCallback {
    final Tutor tutor;

    NoopCallback(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onResponse(String response) {
    }
}
