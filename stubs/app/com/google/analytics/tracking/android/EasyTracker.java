// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android). There is no analytics
// server here: a sent hit is logged with the fields set.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker sInstance;

    public static EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }
}
