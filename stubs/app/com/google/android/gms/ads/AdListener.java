// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with no ad network here.
// Requests carry test devices, so a load succeeds with a blank ad and calls onAdLoaded on the main
// thread.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
