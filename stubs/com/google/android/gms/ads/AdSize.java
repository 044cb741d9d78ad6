// Stand-in for Google Mobile Ads' banner size (the SDK is not served here). An automatic height follows the
// screen: 32 dp up to 400 dp of screen height, 50 dp up to 720 dp, else 90 dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize
{
    private static final int FULL_WIDTH = -1;
    private static final int AUTO_HEIGHT = -2;

    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width)
    {
        return new AdSize(width, AUTO_HEIGHT);
    }

    public int getHeightInPixels(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightDp = height;
        if (height == AUTO_HEIGHT)
        {
            float screenDp = metrics.heightPixels / metrics.density;
            heightDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        }
        return (int) (heightDp * metrics.density);
    }
}
