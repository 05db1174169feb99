// Stand-in for Facebook Audience Network (com.facebook.ads), which serves no ads here: a banner
// load always ends in onError, so the app falls back to its other banners.
package com.facebook.ads;

public interface Ad {
}
