// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android). There is no analytics
// server here: a sent hit is logged with the fields set.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> mFields = new HashMap<>();

    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.mFields.put(Fields.HIT_TYPE, "appview");
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<>(mFields);
    }
}
