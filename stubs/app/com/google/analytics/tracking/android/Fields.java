// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android). There is no analytics
// server here: a sent hit is logged with the fields set.
package com.google.analytics.tracking.android;

public class Fields {
    public static final String SCREEN_NAME = "&cd";
    public static final String HIT_TYPE = "&t";
}
