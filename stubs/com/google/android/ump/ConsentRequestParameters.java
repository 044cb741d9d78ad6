// Stand-in for the User Messaging Platform's request parameters (the SDK is not served here): the stand-in decides
// by the locale's country alone, so it keeps nothing it is given.
package com.google.android.ump;

public class ConsentRequestParameters
{
    public static class Builder
    {
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) { return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
