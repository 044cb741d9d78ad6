// Stand-in for Google Mobile Ads' request configuration (the SDK is not served here): the default one.
package com.google.android.gms.ads;

public class RequestConfiguration
{
    public static class Builder
    {
        public RequestConfiguration build() { return new RequestConfiguration(); }
    }
}
