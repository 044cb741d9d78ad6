// Stand-in for Google Mobile Ads' initialisation status (the SDK is not served here): no adapters to report.
package com.google.android.gms.ads.initialization;

public class InitializationStatus
{
}
