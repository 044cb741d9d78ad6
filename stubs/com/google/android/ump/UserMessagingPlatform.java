// Stand-in for the User Messaging Platform's entry point (the SDK is not served here): it answers later, on the
// main thread, never inside the call.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform
{
    public interface OnConsentFormLoadSuccessListener
    {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener
    {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context)
    {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onLoaded,
            OnConsentFormLoadFailureListener onFailure)
    {
        ConsentInformation consentInformation = getConsentInformation(context);
        later(() -> {
            if (consentInformation.isConsentFormAvailable())
                onLoaded.onConsentFormLoadSuccess(new ConsentForm(consentInformation));
            else
                onFailure.onConsentFormLoadFailure(new FormError("No consent form is available"));
        });
    }

    // The privacy options form shows and the user closes it.
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener)
    {
        ConsentInformation consentInformation = getConsentInformation(activity);
        later(() -> listener.onConsentFormDismissed(
                consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                        ? null : new FormError("Privacy options are not required")));
    }

    static void later(Runnable answer)
    {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
