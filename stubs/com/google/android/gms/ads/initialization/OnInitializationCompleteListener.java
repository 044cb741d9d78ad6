// Stand-in for Google Mobile Ads' initialisation listener (the SDK is not served here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener
{
    void onInitializationComplete(InitializationStatus initializationStatus);
}
