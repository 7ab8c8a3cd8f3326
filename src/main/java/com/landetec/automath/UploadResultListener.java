/*
 * After an upload, adds a default message item to the chat list and refreshes it when an adapter
 * exists. Without an adapter it only shows File Uploaded.
 */
package com.landetec.automath;

class UploadResultListener implements StringCallback {
    final Tutor tutor;

    UploadResultListener(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onResponse(String response) {
        if (tutor.adapter != null) {
            tutor.items.add(new DefaultMessageMap(this));
            tutor.adapter.notifyDataSetChanged();
        } else {
            tutor.showErrorMessage("File Uploaded");
        }
    }
}
