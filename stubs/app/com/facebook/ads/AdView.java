// Stand-in for Facebook Audience Network (com.facebook.ads), which serves no ads here: a banner
// load always ends in onError, so the app falls back to its other banners.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {

    private final String mPlacementId;
    private AbstractAdListener mListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        setMinimumHeight((int) (adSize.mHeightDp * context.getResources().getDisplayMetrics().density));
        setVisibility(GONE);
    }

    public void setAdListener(AbstractAdListener listener) {
        mListener = listener;
    }

    // Answers on the main thread, as a failed network request would
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(AdView.this, new AdError("no ad network for placement " + mPlacementId));
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
    }
}
