// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with no ad network here.
// Requests carry test devices, so a load succeeds with a blank ad and calls onAdLoaded on the main
// thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private String mAdUnitId;
    private AdListener mListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
            }
        });
    }

    // A blank ad has nothing to show; it stays open until the user would close it
    public void show() {
        Log.d("InterstitialAd", "showing a blank ad for " + mAdUnitId);
    }
}
