// Stand-in for Google Mobile Ads' entry point (the SDK is not served here): initialisation completes later,
// on the main thread; a request configuration changes nothing here. It also holds what the stand-in's ads share.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.regex.Pattern;

public class MobileAds
{
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

    public static void initialize(Context context, OnInitializationCompleteListener listener)
    {
        later(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) { }

    /** The error that a load for this ad unit id ends in, or null when the id is well formed and the load succeeds. */
    public static LoadAdError loadError(String adUnitId)
    {
        if (adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches())
            return null;
        return new LoadAdError(1, "Invalid ad unit ID", "com.google.android.gms.ads");
    }

    /** The SDK answers later, on the main thread, never inside the call. */
    public static void later(Runnable answer)
    {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
