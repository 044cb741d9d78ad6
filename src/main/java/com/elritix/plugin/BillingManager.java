/*
 * Wraps the Google Play Billing client for a Unity game and reports every outcome to the Unity
 * object "AndroidManager" through UnitySendMessage. Init builds the client with this object as the
 * purchase listener and connects. Once connected, it consumes owned in-app purchases and starts
 * autoRestorePurchase. GetProductList caches SKU details, and requestPurchase only launches a
 * purchase for a pid found in that cache, so a successful GetProductList must come first.
 * Purchases from the owned query or from onPurchasesUpdated go to handlePurchase, which stores the
 * SKU in productID and consumes it; the consume listener then reports that productID.
 */
package com.elritix.plugin;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private final String TAG = "BILLINGMANAGER";

    /**
     * Created on the first getInstance call, but billingClient stays null until Init runs, so
     * every billing method depends on Init having been called on this instance.
     */
    private static BillingManager sharedInstance = null;
    public static  BillingManager getInstance()
    {
        if(sharedInstance == null)
        {
            sharedInstance = new BillingManager();
        }
        return sharedInstance;
    }

    private BillingClient billingClient;                                // 결제에 필요한 BillingClient
    private ConsumeResponseListener consumeResponseListener;            // 결제 후 consume 반응
    private List<SkuDetails> skuDetailsLists;                           // product 정보

    /**
     * Written by handlePurchase just before consumeAsync and read by the consume listener to name
     * the product in the success message; requestPurchase also resets it.
     */
    private String productID;
    private Activity activity;

    /**
     * enablePendingPurchases lets purchases in the PENDING state be delivered to this listener;
     * handlePurchase only logs them and does not consume them.
     */
    public void Init(Activity activity) {
        productID = "";

        this.activity = activity;
        Log.d(TAG, "BillingManager Init");
        billingClient = BillingClient.newBuilder(this.activity.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // startConnection returns at once; the listener runs later, so the owned-purchase query
        // and the auto restore only start after a successful setup. A failed setup only logs and
        // sends nothing to Unity.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "BillingManager Init Success");
                    UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingInitSuccess", "BillingManager Init Success");
                    // Purchases still owned and not yet consumed, such as one whose consume never
                    // finished, come back here and are consumed again so Unity gets its success
                    // message. An empty list does nothing.
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (list.size() > 0)
                            {
                                for (int i = 0; i < list.size(); ++i)
                                {
                                    Purchase purchase = list.get(i);
                                    Log.d(TAG, "billingClient.queryPurchases(BillingClient.SkuType.INAPP)" + purchase.getOrderId());

                                    // Only PURCHASED entries are passed on; handlePurchase would
                                    // only log a PENDING one anyway.
                                    if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                        handlePurchase(list.get(i));
                                }
                            }
                        }
                    });
                    // Both queries run at the same time, so their responses can reach Unity in
                    // either order.
                    autoRestorePurchase();
                } else {
                    Log.d(TAG, "BillingManager Init Failed : " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; nothing here reconnects the client.
                Log.d(TAG, "Disconnected From Google Pay Server");
            }
        });

        // handlePurchase hands this listener to consumeAsync. It must be assigned before any
        // purchase is handled, or a null listener would be passed.
        consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                // The second argument is the purchase token, so the logs and the failure text show
                // the token, while the success message sends the stored productID instead.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Consume Success : " + s);
                    UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingPurchaseSuccess", BillingManager.sharedInstance.productID);
                } else {
                    Log.d(TAG, "Consume Failed - Error : " + billingResult.getResponseCode() + ", Product : " + s);
                    UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingPurchaseFail", "Consume Failed - Error : " + billingResult.getResponseCode() + ", Product : " + s);
                }
            }
        };
    }

    /**
     * Queries in-app SKU details for the given ids. Failures and a null list only log, leave any
     * earlier cache in place, and send nothing to Unity. For two SKUs, the text sent starts with
     * "success - item list size 2\n", followed by an "id: title, price" line and a raw JSON line
     * for each SKU.
     */
    public void GetProductList(String[] productIDList) {
        Log.d(TAG, "GetProductList: " + productIDList.length);
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(Arrays.asList(productIDList)).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (list != null) {
                        String ProductList = "success - item list size " + list.size() + "\n";
                        for (int i = 0; i < list.size(); ++i) {
                            SkuDetails sd = list.get(i);
                            Log.d(TAG, sd.getSku() + ": " + sd.getTitle() + ", " + sd.getPrice());
                            Log.d(TAG, sd.getOriginalJson());

                            ProductList += sd.getSku() + ": " + sd.getTitle() + ", " + sd.getPrice() + "\n";
                            ProductList += sd.getOriginalJson() + "\n";
                        }

                        UnityPlayer.UnitySendMessage("AndroidManager", "OnGetProductList", ProductList);
                        // Replaces the whole cache, so an id missing from this query can no longer
                        // be bought through requestPurchase.
                        skuDetailsLists = list;
                    } else {
                        Log.d(TAG, "There is No Product infos");
                    }
                } else {
                    Log.d(TAG, "Get Product List Failed : " + billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Looks up pid by linear search in the cached SKU details. If the cache is null or empty, or
     * pid is not in it, the method returns without any message to Unity. Otherwise it opens the
     * purchase screen, and the result arrives later in onPurchasesUpdated.
     */
    public void requestPurchase(String pid) {
        Log.d(TAG, "requestPurchase");
        productID = "";
        SkuDetails skuDetails = null;
        if (skuDetailsLists != null && skuDetailsLists.size() >= 1)
        {
            for (int i = 0; i < skuDetailsLists.size(); ++i)
            {
                if (skuDetailsLists.get(i).getSku().equals(pid)) {
                    skuDetails = skuDetailsLists.get(i);
                    break;
                }
            }
        }
        else
        {
            return;
        }

        // 목록에 없는 상품
        if (skuDetails == null)
            return;

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        Log.d(TAG, "launchBillingFlow Start");
        // The outcome of the flow comes back asynchronously through onPurchasesUpdated, not from
        // this call.
        billingClient.launchBillingFlow(this.activity, flowParams);
    }

    /**
     * Reads the purchase history, which Play returns per SKU, including purchases already
     * consumed. For each record, Unity receives OnBillingRestoreSuccess with the record's first
     * SKU. For records A and B, it then receives "A\nB\n" as OnBillingRestoreSuccessHistory. An
     * empty list or a failed query sends OnBillingRestoreFail.
     */
    public void restorePurchase() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                Log.d(TAG, "Restore Response : " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                    String RestoreList = "";
                    if(purchaseHistoryRecordList.size() < 1)
                    {
                        UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingRestoreFail", "purchaseHistoryRecordList.size() < 1");
                    }
                    else
                    {
                        for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                            RestoreList += purchaseHistoryRecord.getSkus().get(0) + "\n";
                            Log.d(TAG, "Restore Success : " + purchaseHistoryRecord.getSkus().get(0));
                            UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingRestoreSuccess", purchaseHistoryRecord.getSkus().get(0));
                        }
                        UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingRestoreSuccessHistory", RestoreList);
                    }
                } else {
                    Log.d(TAG, "No Restore Items");
                    UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingRestoreFail", "No Restore Items");
                }
            }
        });
    }

    // Purchase 자동
    public void autoRestorePurchase() {
        // Works the same way as restorePurchase but reports through the AutoRestore message names.
        // The joined summary still goes to OnBillingRestoreSuccessHistory, so that message does
        // not tell Unity which of the two calls produced it.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                Log.d(TAG, "Restore Response : " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                    String RestoreList = "";
                    if(purchaseHistoryRecordList.size() < 1)
                    {
                        UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingAutoRestoreFail", "purchaseHistoryRecordList.size() < 1");
                    }
                    else
                    {
                        for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                            RestoreList += purchaseHistoryRecord.getSkus().get(0) + "\n";
                            Log.d(TAG, "Restore Success : " + purchaseHistoryRecord.getSkus().get(0));
                            UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingAutoRestoreSuccess", purchaseHistoryRecord.getSkus().get(0));
                        }
                        UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingRestoreSuccessHistory", RestoreList);
                    }
                } else {
                    Log.d(TAG, "No Restore Items");
                    UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingAutoRestoreFail", "No Restore Items");
                }
            }
        });
    }

    /**
     * Receives the results of launchBillingFlow. With OK and a list, each purchase goes to
     * handlePurchase. Other codes send OnBillingPurchaseFail with the code appended directly, so a
     * cancel sends "User Canceled1".
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                Log.d(TAG, "Purchase Success : " + list);
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "User Canceled");
            UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingPurchaseFail", "User Canceled" + billingResult.getResponseCode());
        } else {
            // Handle any other error codes.
            Log.d(TAG, "Purchase Failed : " + billingResult.getResponseCode()); // error Code 함께 출력
            UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingPurchaseFail","Purchase Failed" + billingResult.getResponseCode());
        }
    }

    /**
     * A PURCHASED purchase is consumed by its token, which lets the same product be bought again.
     * Its first SKU is saved beforehand for the success message. A PENDING purchase is only logged
     * and is handled once it shows up as PURCHASED, for example in the owned query on the next
     * Init.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "Purchase PURCHASED");

            productID = purchase.getSkus().get(0);

            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.d(TAG, "Purchase Pending : " + purchase.getSkus().get(0));
        }
    }
}
