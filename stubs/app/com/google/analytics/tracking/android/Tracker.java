// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android). There is no analytics
// server here: a sent hit is logged with the fields set.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mFields = new HashMap<>();

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new HashMap<>(mFields);
        fields.putAll(hit);
        Log.d("Tracker", "hit " + fields);
    }
}
