/*
 * Robolectric tests for BillingManager. Host.installPlayBilling binds an InAppBillingService as
 * Google Play's billing service, and results are read from the messages the game receives. The
 * default store sells two KRW products, owns no purchases and answers every buy flow with a user
 * cancel. PaidStore differs only in owning one unacknowledged gem_100 purchase whose token it will
 * consume. Every test except the no-Play one must await OnBillingInitSuccess before calling
 * anything that needs the connection.
 */
package com.elritix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest
{
    private UnityMainActivity activity;
    private final BillingManager billing = BillingManager.getInstance();

    @Before
    public void start()
    {
        activity = Host.start(null);
    }

    private void initWith(InAppBillingService store) throws Exception
    {
        // Prices are in micros: 1,200,000,000 micros is 1200 KRW and 3,300,000,000 micros is 3300
        // KRW.
        Host.installPlayBilling(store.product("gem_100", "100 Gems", 1_200_000_000L, "KRW")
                .product("no_ads", "No Ads", 3_300_000_000L, "KRW"));
        billing.Init(activity);
        // Connecting is asynchronous, so later calls wait for init success first.
        Host.await("OnBillingInitSuccess");
    }

    @Test
    public void initSucceedsAndFindsNothingToRestore() throws Exception
    {
        initWith(new InAppBillingService());

        assertEquals(List.of("BillingManager Init Success"), Host.received("OnBillingInitSuccess"));
        // With an empty history, the automatic restore at init reports failure.
        assertEquals(List.of("purchaseHistoryRecordList.size() < 1"), Host.await("OnBillingAutoRestoreFail"));
    }

    @Test
    public void productListKeepsOnlyKnownProducts() throws Exception
    {
        initWith(new InAppBillingService());

        // "unknown" is not in the store's catalogue, so only gem_100 comes back, giving a size of
        // 1.
        billing.GetProductList(new String[] {"gem_100", "unknown"});

        String list = Host.await("OnGetProductList").get(0);
        // Only the prefix is compared, because the price text is formatted with the default
        // locale's currency format.
        assertTrue(list, list.startsWith("success - item list size 1\ngem_100: 100 Gems, "));
    }

    @Test
    public void anUnpaidPurchaseFailsAndAnUnlistedOneLaunchesNothing() throws Exception
    {
        initWith(new InAppBillingService());
        billing.GetProductList(new String[] {"gem_100"});
        Host.await("OnGetProductList");

        // no_ads was never fetched into the product list, so no purchase flow is launched for it.
        // The single fail message in the list proves it sent nothing.
        billing.requestPurchase("no_ads");
        // gem_100 was listed, so its buy flow runs, and the store answers it with a user cancel.
        billing.requestPurchase("gem_100");

        assertEquals(List.of("User Canceled1"), Host.await("OnBillingPurchaseFail"));
    }

    @Test
    public void restoreFindsNothingUnpaid() throws Exception
    {
        initWith(new InAppBillingService());

        billing.restorePurchase();

        assertEquals(List.of("purchaseHistoryRecordList.size() < 1"), Host.await("OnBillingRestoreFail"));
    }

    @Test
    public void ownedPurchasesAreConsumedAtInitAndRestored() throws Exception
    {
        // At init the owned purchase is found, its token "token-gem_100" is consumed with an OK
        // answer, and both purchase success and auto-restore success are sent.
        initWith(new PaidStore());

        assertEquals(List.of("gem_100"), Host.await("OnBillingPurchaseSuccess"));
        assertEquals(List.of("gem_100"), Host.await("OnBillingAutoRestoreSuccess"));
        billing.restorePurchase();
        assertEquals(List.of("gem_100"), Host.await("OnBillingRestoreSuccess"));
        // The history is sent twice, once by the automatic restore at init and once by the
        // explicit restore. PaidStore's list is fixed, so consuming the purchase does not remove
        // it.
        assertEquals(List.of("gem_100\n", "gem_100\n"), Host.received("OnBillingRestoreSuccessHistory"));
    }

    @Test
    public void withoutPlayBillingInitFailsAndRestoreFails() throws Exception
    {
        // No billing service is bound here, so Init fails. The restore then finds nothing and
        // fails without a store answer.
        billing.Init(activity);
        billing.restorePurchase();

        assertEquals(List.of("No Restore Items"), Host.await("OnBillingRestoreFail"));
        assertTrue(ShadowLog.getLogsForTag("BILLINGMANAGER").stream().anyMatch(item -> item.msg.equals("BillingManager Init Failed : 3")));
        assertEquals(List.of(), Host.received("OnBillingInitSuccess"));
    }

    /** A store where the user owns one purchase: only tests may make the stand-in paid. */
    private static class PaidStore extends InAppBillingService
    {
        /**
         * Overriding purchases feeds both the owned-purchase and history answers, and lets a
         * consume of its token succeed.
         */
        @Override
        protected List<JSONObject> purchases()
        {
            try
            {
                return List.of(new JSONObject().put("orderId", "GPA.0001").put("packageName", "com.elritix.pororocook.pack")
                        .put("productId", "gem_100").put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                        .put("purchaseToken", "token-gem_100").put("acknowledged", false));
            }
            catch (JSONException e)
            {
                // purchases declares no checked exception, so the JSON failure is wrapped in an
                // unchecked one.
                throw new IllegalStateException(e);
            }
        }
    }
}
