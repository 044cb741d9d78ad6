// Stand-in for the User Messaging Platform's consent form (the SDK is not served here): showing it stands for
// a user who consents.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm
{
    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation)
    {
        this.consentInformation = consentInformation;
    }

    public interface OnConsentFormDismissedListener
    {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener)
    {
        UserMessagingPlatform.later(() -> {
            consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
            listener.onConsentFormDismissed(null);
        });
    }
}
