// Stand-in for Google Mobile Ads' ad request (the SDK is not served here): the stand-in's ads load the same for
// every request, so it keeps nothing it is given.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest
{
    public static class Builder
    {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
