// Stand-in for the User Messaging Platform's consent information (the SDK is not served here). The device's
// region, the country of its locale, decides: in the EEA and the UK consent is required until obtained, and a
// form and privacy options are offered; elsewhere neither. What is known is kept in the app's SharedPreferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * Consent and privacy-option status live only in the preferences file. Both getters give UNKNOWN
 * until requestConsentInfoUpdate has answered on the main thread and stored values derived from
 * the region. An out-of-region update overwrites a consent that ConsentForm marked obtained, while
 * an in-region update keeps it.
 */
public class ConsentInformation
{
    private static final List<String> EEA_AND_UK = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI",
            "ES", "SE", "IS", "LI", "NO", "GB");

    private final SharedPreferences preferences;

    ConsentInformation(Context context)
    {
        preferences = context.getSharedPreferences("com.google.android.ump", Context.MODE_PRIVATE);
    }

    public static class ConsentStatus
    {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener
    {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener
    {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure)
    {
        String country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
        UserMessagingPlatform.later(() -> {
            if (country.isEmpty())
            {
                onFailure.onConsentInfoUpdateFailure(new FormError("No country to decide the consent region by"));
                return;
            }
            boolean inRegion = EEA_AND_UK.contains(country);
            preferences.edit().putString("privacy_options", (inRegion ? PrivacyOptionsRequirementStatus.REQUIRED
                    : PrivacyOptionsRequirementStatus.NOT_REQUIRED).name()).apply();
            if (!inRegion)
                setConsentStatus(ConsentStatus.NOT_REQUIRED);
            else if (getConsentStatus() != ConsentStatus.OBTAINED)
                setConsentStatus(ConsentStatus.REQUIRED);
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus()
    {
        return preferences.getInt("consent_status", ConsentStatus.UNKNOWN);
    }

    void setConsentStatus(int status)
    {
        preferences.edit().putInt("consent_status", status).apply();
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus()
    {
        return PrivacyOptionsRequirementStatus.valueOf(
                preferences.getString("privacy_options", PrivacyOptionsRequirementStatus.UNKNOWN.name()));
    }

    // A form is offered where privacy options are.
    public boolean isConsentFormAvailable()
    {
        return getPrivacyOptionsRequirementStatus() == PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
