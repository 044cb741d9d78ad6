/*
 * Robolectric tests for AdmobManager, run over a freshly launched UnityMainActivity. They judge
 * the manager by two outputs: what it logs, and what Host records as messages sent to the game.
 * They cover the order of the consent form and the ads start, banner placement and visibility,
 * interstitial show, close and reload, and dp/px conversion. The @Before hook calls Init for every
 * test, so the consent path has already been started before each test body runs. The locale
 * qualifier on a test selects which consent path it takes.
 */
package com.elritix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobManagerTest
{
    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    private UnityMainActivity activity;
    private final AdmobManager admob = AdmobManager.getInstance();

    @Before
    public void start()
    {
        activity = Host.start(null);
        admob.Init(activity);
    }

    /** What the plug-in logged and the game received, in order: consent form shown, ads started. */
    private List<String> consentThenAds()
    {
        // Idling the main looper first runs the posted consent and ads-start work, so their log
        // lines exist before the logs are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        // Scans every tag in log order and keeps only two kinds of entry: any message containing
        // "ShowConsentForm" becomes "form", and the exact "MobileAds Init Complete" becomes "ads".
        // For example, those two lines logged in that order give ["form", "ads"].
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.contains("ShowConsentForm") || item.msg.equals("MobileAds Init Complete"))
                events.add(item.msg.contains("ShowConsentForm") ? "form" : "ads");
        return events;
    }

    @Test
    public void outsideTheEeaAdsStartAtOnce()
    {
        // With the default locale no consent form is shown, so ads start directly.
        assertEquals(List.of("ads"), consentThenAds());
        assertFalse(admob.isGdprSettingRequired());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaAdsStartOnlyOnceConsentIsObtained()
    {
        // Under the de-rDE locale the form comes first and ads start only after it.
        assertEquals(List.of("form", "ads"), consentThenAds());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
        assertTrue(admob.isGdprSettingRequired());
        admob.gdprSetting();
        // Idling runs whatever gdprSetting posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        // The consent is kept: the next start asks no more.
        ShadowLog.reset();
        admob.Init(activity);
        assertEquals(List.of("ads"), consentThenAds());
    }

    @Test
    @Config(qualifiers = "en")
    public void aConsentFailureStillStartsAds()
    {
        // Under the bare "en" qualifier the consent update fails, yet ads still start.
        assertEquals(List.of("ads"), consentThenAds());
        assertTrue(ShadowLog.getLogsForTag("ADMOBMANAGER").stream().anyMatch(item -> item.msg.startsWith(">> onConsentInfoUpdateFailure")));
    }

    @Test
    public void bannerLoadsAtTheBottomAndShowsOnlyWhenAsked() throws InterruptedException
    {
        admob.addBanner(BANNER_ID);

        FrameLayout root = activity.findViewById(R.id.root_view);
        // The banner is expected to be the last child added to root_view.
        AdView banner = (AdView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // BannerHeight is read without waiting, so it is sent during addBanner itself, before the
        // asynchronous load result arrives.
        assertEquals(List.of("50"), Host.received("BannerHeight"));
        assertEquals(List.of("50"), Host.await("OnSuccessAddBanner"));
        // A loaded banner stays GONE until the game asks for it.
        assertEquals(View.GONE, banner.getVisibility());
        admob.showBannerView();
        assertEquals(View.VISIBLE, banner.getVisibility());
        admob.hideBannerView();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aMalformedBannerIdFails() throws InterruptedException
    {
        admob.addBanner("banner");

        // Awaited because the failure is reported from the asynchronous load callback.
        assertEquals(List.of("Invalid ad unit ID"), Host.await("OnFailedAddBanner"));
    }

    @Test
    public void interstitialShowsWhenReadyAndClosesEitherWay()
    {
        // No ad has been loaded yet, so the show request closes at once and the game gets
        // ClosedFrontAd before any looper work runs. Idling afterwards lets the load that the call
        // started complete.
        admob.showInterstitial(INTERSTITIAL_ID);
        assertEquals(1, Host.received("ClosedFrontAd").size());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(admob.interstitialAd);

        // This time the ad is ready, so idling runs the show and its dismissal, which sends a
        // second ClosedFrontAd and starts a reload.
        admob.showInterstitial(INTERSTITIAL_ID);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("ADMOBMANAGER").stream().anyMatch(item -> item.msg.equals(">> The ad was dismissed.")));
        assertEquals(2, Host.received("ClosedFrontAd").size());
        assertNotNull("reloaded", admob.interstitialAd);
    }

    @Test
    @Config(qualifiers = "440dpi")
    public void unitConversionTruncates()
    {
        // At 440 dpi the density is 2.75. 100 px / 2.75 = 36.36 truncates to 36, and 50 dp * 2.75
        // = 137.5 truncates to 137, so both conversions drop the fraction rather than round it.
        assertEquals(36, admob.pxToDp(100));
        assertEquals(137, admob.dpToPx(50));
    }
}
