package com.elritix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: Android starts the app and a Unity game's scripts call the plug-in as they do on a device. The log
 * is printed, so the "UnitySendMessage AndroidManager.…" lines show what the game receives.
 * Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void gameUsesThePlugin() throws Exception
    {
        ShadowLog.stream = System.out;
        Host.installPlayBilling(new InAppBillingService()
                .product("gem_100", "100 Gems", 1_200_000_000L, "KRW")
                .product("no_ads", "No Ads", 3_300_000_000L, "KRW"));
        UnityMainActivity activity = Host.start("-force-gles");

        Util.getInstance().Init(activity);
        System.out.println("Util.getVersion: " + Util.getInstance().getVersion());

        AdmobManager admob = AdmobManager.getInstance();
        admob.Init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("AdmobManager.isGdprSettingRequired: " + admob.isGdprSettingRequired());
        admob.addBanner("ca-app-pub-3940256099942544/6300978111");
        Host.await("OnSuccessAddBanner");
        admob.showBannerView();
        admob.loadInterstitial("ca-app-pub-3940256099942544/1033173712");
        shadowOf(Looper.getMainLooper()).idle();
        admob.showInterstitial("ca-app-pub-3940256099942544/1033173712");
        Host.await("ClosedFrontAd");

        BillingManager billing = BillingManager.getInstance();
        billing.Init(activity);
        Host.await("OnBillingAutoRestoreFail");
        billing.GetProductList(new String[] {"gem_100", "no_ads", "gold_pass"});
        Host.await("OnGetProductList");
        billing.requestPurchase("gem_100");
        Host.await("OnBillingPurchaseFail");
        billing.restorePurchase();
        Host.await("OnBillingRestoreFail");
    }
}
