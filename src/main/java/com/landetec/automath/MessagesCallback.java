/*
 * Parses the API's message list and replaces the question screen's items with it, then refreshes
 * the list adapter.
 */
package com.landetec.automath;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills the question's list from the API's messages: a JSON array of tutor, message and
 * timestamp.
 */
class MessagesCallback implements StringCallback {
    final Tutor tutor;

    MessagesCallback(Tutor tutor) {
        this.tutor = tutor;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONArray messages = new JSONArray(response);
            // The list is cleared only after the reply parses as an array; an element without one
            // of the three keys throws after the clear, leaving only the items added before it.
            tutor.items.clear();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                Map<String, String> item = new HashMap<String, String>();
                item.put("tutor", message.getString("tutor"));
                item.put("message", message.getString("message"));
                item.put("timestamp", message.getString("timestamp"));
                tutor.items.add(item);
            }
            tutor.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure shows the raw reply as a message.
            tutor.showMessage(response);
        }
    }
}
