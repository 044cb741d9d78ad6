// Stand-in for Google Mobile Ads' banner view (the SDK is not served here): a load for a well-formed ad unit id
// shows a plain solid placeholder of the banner's size; any other id fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public AdSize getAdSize() { return adSize; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request)
    {
        LoadAdError error = MobileAds.loadError(adUnitId);
        MobileAds.later(() -> {
            if (error == null)
            {
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(getContext())));
            }
            if (adListener == null)
                return;
            if (error == null)
                adListener.onAdLoaded();
            else
                adListener.onAdFailedToLoad(error);
        });
    }
}
