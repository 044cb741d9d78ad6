/*
 * Bridges a Unity game to Google's consent (UMP) and AdMob SDKs, reporting results back through
 * UnityPlayer.UnitySendMessage to the "AndroidManager" object. Init must run first: it stores the
 * activity and requests consent information, then either shows the consent form through loadForm
 * or goes straight to RequestAds, which initializes MobileAds. The banner and interstitial methods
 * post their work to the UI thread with runOnUiThread and share the bannerAd and interstitialAd
 * fields. The showBannerView and hideBannerView methods act only on the banner that addBanner
 * created, and showInterstitial uses the ad that loadInterstitial cached.
 */
package com.elritix.plugin;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class AdmobManager
{
    private final String TAG = "ADMOBMANAGER";
    /**
     * Created lazily by getInstance, so every call to getInstance returns the same manager once it
     * has been built.
     */
    private static AdmobManager sharedInstance;
    /**
     * Assigned only in Init; every UI-thread call, form and ad load dereferences it, so those
     * methods need Init to have run.
     */
    private UnityMainActivity activity;

    private ConsentForm consentForm;
    /**
     * Assigned in Init before the update request, so the callbacks and isGdprSettingRequired read
     * the same object.
     */
    private ConsentInformation consentInformation;

    private AdView bannerAd = null;
    /**
     * Holds the last interstitial loaded and not yet shown; each full-screen callback resets it to
     * null, so one loaded ad is shown at most once.
     */
    InterstitialAd interstitialAd = null;

    public AdmobManager() { }

    public static AdmobManager getInstance()
    {
        if (sharedInstance == null)
            sharedInstance = new AdmobManager();

        return sharedInstance;
    }

    /**
     * Consent outcomes lead to RequestAds: an OBTAINED status or no available form requests ads at
     * once, an update failure does too, and any other status with a form available goes through
     * loadForm first.
     */
    public void Init(UnityMainActivity activity)
    {
        Log.d(TAG, "MobileAds Init");
        this.activity = activity;
        // Built but not passed to the request parameters.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this.activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId(this.getDeviceIdForAdmob())
                .build();
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this.activity);
        consentInformation.requestConsentInfoUpdate(
                this.activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        Log.d(TAG, ">> onConsentInfoUpdateSuccess");
                        Log.d(TAG, ">> isConsentFormAvailable:" + consentInformation.isConsentFormAvailable());
                        Log.d(TAG, ">> getConsentStatus:" + consentInformation.getConsentStatus());

                        if(consentInformation.isConsentFormAvailable())
                        {
                            if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED)
                                RequestAds();
                            else
                                loadForm();
                        }
                        else
                        {
                            RequestAds();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        Log.d(TAG, ">> onConsentInfoUpdateFailure:" + formError.getMessage());
                        RequestAds();
                    }
                });
    }

    /**
     * Re-entered after each dismissal so a fresh form is loaded. If the user dismisses without
     * consenting and the status stays REQUIRED, the form is shown again. If the status becomes
     * NOT_REQUIRED, this pass requests ads.
     */
    private void loadForm()
    {
        UserMessagingPlatform.loadConsentForm(activity,
            new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                @Override
                public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                    // Kept on the instance as well as passed to show, so the most recently loaded
                    // form stays reachable.
                    AdmobManager.this.consentForm = consentForm;
                    // The form is shown only while the status is REQUIRED. Otherwise ads are requested
                    // here, unless consent is OBTAINED, when the dismissal has requested them already.
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm.show(
                                AdmobManager.this.activity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError loadAndShowError) {
                                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED)
                                            RequestAds();

                                        loadForm();
                                    }
                                }
                        );
                        // Sent right after show is called, not on dismissal, so Unity learns the
                        // form is on screen while the user is still deciding.
                        UnityPlayer.UnitySendMessage("AndroidManager", "ShowConsentForm", "");
                    }
                    else if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED)
                        RequestAds();
                }
            },
            new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                @Override
                public void onConsentFormLoadFailure(FormError formError) {
                    Log.d(TAG, ">> onConsentFormLoadFailure:" + formError.getMessage());
                    // A form that fails to load does not block ads; the app falls back to
                    // requesting them.
                    RequestAds();
                }
            }
        );
    }

    /**
     * Opens the privacy options form on the UI thread. Any error passed to the callback is
     * dropped, so the caller gets no signal that the form closed or failed.
     */
    public void gdprSetting() {
        this.activity.runOnUiThread(() -> {
            UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                formError -> {
                }
            );
        });
    }

    /**
     * Reads consentInformation, which is set only in Init, so calling this before Init
     * dereferences null.
     */
    public boolean isGdprSettingRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Reached from several consent paths, so it can run more than once in a session. The
     * configuration is applied only after initialization completes, and the builder sets no
     * options.
     */
    private void RequestAds()
    {
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "MobileAds Init Complete");

                // Test device list is built but not applied to the configuration.
                List<String> testDeviceIds = Arrays.asList("09AB692C5F0BAE2715FDCDB4E4A65F32");
                RequestConfiguration configuration = new RequestConfiguration.Builder().build();
                MobileAds.setRequestConfiguration(configuration);
            }
        });
    }

    /**
     * Creates a new banner view each time it is called and adds it to the root view. The field
     * keeps only the latest one, so show and hide affect only that banner.
     */
    public void addBanner(String adUnitID)
    {
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // R.id.root_view must be a FrameLayout, or this assignment throws.
                final FrameLayout rootView = AdmobManager.this.activity.findViewById(R.id.root_view);


                bannerAd = new AdView(AdmobManager.this.activity);

                bannerAd.setAdUnitId(adUnitID);
                // With a full-width layout and bottom gravity, the banner sits along the bottom
                // edge of the root view.
                bannerAd.setAdSize(AdSize.SMART_BANNER);
                bannerAd.setBackgroundColor(Color.BLACK);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                bannerAd.setLayoutParams(params);
                rootView.addView(bannerAd);

                // Starts hidden, so loading never puts the banner on screen; Unity must call
                // showBannerView to reveal it.
                bannerAd.setVisibility(View.GONE);

                // Height is sent before any ad loads, so Unity can reserve space early. The pixel
                // value depends on density; for example, a 50 dp ad at density 2.0 gives "100".
                String height = String.valueOf(bannerAd.getAdSize().getHeightInPixels(AdmobManager.this.activity));
                UnityPlayer.UnitySendMessage("AndroidManager", "BannerHeight", height);

                Bundle extras = new Bundle();
                // Added to every banner request through the AdMob adapter's extras bundle; the
                // interstitial request does not carry this flag.
                extras.putBoolean("is_designed_for_families", true);
                AdRequest request = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

                Log.d(TAG, "LoadAd : " + adUnitID);
                bannerAd.loadAd(request);

                bannerAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded()
                    {
                        Log.d(TAG, "onAdLoaded");
                        // Reported again on load so Unity can confirm the space it reserved from
                        // the earlier BannerHeight message.
                        String height = String.valueOf(bannerAd.getAdSize().getHeightInPixels(AdmobManager.this.activity));
                        UnityPlayer.UnitySendMessage("AndroidManager", "OnSuccessAddBanner", height);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error)
                    {
                        Log.d(TAG, "onAdFailedToLoad");

                        UnityPlayer.UnitySendMessage("AndroidManager", "OnFailedAddBanner", error.getMessage());
                    }

                    @Override
                    public void onAdOpened()
                    {
                    }

                    @Override
                    public void onAdClosed()
                    {
                        Log.d(TAG, "onAdClosed");

                        UnityPlayer.UnitySendMessage("AndroidManager", "OnAdClosed", "");
                    }

                    @Override
                    public void onAdClicked()
                    {
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread and caches the result in interstitialAd. The full-screen callback
     * attached to each loaded ad starts the next load after a dismissal, so one call keeps an ad
     * ready across repeated shows.
     */
    public void loadInterstitial(String adUnitID)
    {
        Log.d(TAG, ">>> loadInterstitial : "+ adUnitID);
        this.activity.runOnUiThread(() -> {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(activity, adUnitID, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    Log.i(TAG, ">> Interstitial onAdLoaded");
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            interstitialAd = null;
                            Log.d(TAG, ">> The ad was dismissed.");

                            // The reload starts before Unity hears ClosedFrontAd, so the next ad
                            // may already be loading when the game resumes.
                            loadInterstitial(adUnitID);
                            UnityPlayer.UnitySendMessage("AndroidManager", "ClosedFrontAd", "");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            interstitialAd = null;
                            Log.d(TAG, ">> The ad failed to show. Error > "+ adError.getMessage());
                            // No reload is started on a show failure, so the next showInterstitial
                            // call finds null and starts the load itself.
                            UnityPlayer.UnitySendMessage("AndroidManager", "ClosedFrontAd", "");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            interstitialAd = null;
                            Log.d(TAG, ">> The ad was shown.");
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Handle the error
                    Log.i(TAG, ">> Interstitial ERROR : " + loadAdError.getMessage());
                    interstitialAd = null;
                    // A failed load sends no ClosedFrontAd: showInterstitial has already sent it for
                    // a request that found no ad, so Unity sees one close signal per request.
                    String error =
                            String.format(
                                    "domain: %s, code: %d, message: %s",
                                    loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                    Log.e(TAG, error);

                }
            });
        });
    }

    /**
     * Sends exactly one ClosedFrontAd for each call: a cached ad sends it from its dismissal or
     * show-failure callback, and an empty cache sends it at once. Unity can therefore wait on that
     * message in both cases.
     */
    public void showInterstitial(String adUnitID)
    {
        Log.d(TAG, ">>> ShowInterstitial : "+ adUnitID);
        this.activity.runOnUiThread(() -> {
            if (interstitialAd != null) {
                interstitialAd.show(activity);
            } else {
                // The ID is used only here; a cached ad is shown whatever unit it was loaded for.
                loadInterstitial(adUnitID);

                UnityPlayer.UnitySendMessage("AndroidManager", "ClosedFrontAd", "");
            }
        });
    }

    /**
     * Has no effect until addBanner has created a banner, because bannerAd starts as null.
     */
    public void showBannerView()
    {
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (bannerAd != null) {
                    bannerAd.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void hideBannerView()
    {
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (bannerAd != null) {
                    bannerAd.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Uses the system display density and truncates. At density 2.75, 100 px becomes 36.36, giving
     * 36 dp; converting 36 dp back with dpToPx gives 99 px, so a round trip can lose a pixel.
     */
    public int pxToDp(final int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public int dpToPx(final int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Converts the display width to dp before asking for an anchored adaptive size. For example,
     * 1080 px at density 2.625 gives 411 dp, and the SDK picks the height for that width in the
     * current orientation.
     */
    private AdSize getFullWidthAdaptiveSize() {
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.activity, adWidth);
    }

    /**
     * Produces the hashed form of the device's ANDROID_ID that the consent debug builder takes as
     * a test device ID. The hex is upper-cased, and an empty string from md5 stays empty.
     */
    private String getDeviceIdForAdmob() {
        return md5(Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
    }

    /**
     * Returns the digest as lowercase hex, or an empty string if the MD5 algorithm is unavailable.
     */
    private String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            // Uses the platform's default charset, so the same string hashes the same way only
            // where that charset is the same.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending. A byte of -1 becomes
                // 0xFF, giving "ff" rather than "ffffffff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit values, so 0x0A gives "0a". Each of the 16 digest bytes then
                // adds exactly two characters, for a 32-character result.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
