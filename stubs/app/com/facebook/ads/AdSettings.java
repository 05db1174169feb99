// Stand-in for Facebook Audience Network (com.facebook.ads), which serves no ads here: a banner
// load always ends in onError, so the app falls back to its other banners.
package com.facebook.ads;

public class AdSettings {

    // Without an ad network there is no test mode to switch on
    public static void addTestDevice(String deviceHash) {
    }
}
