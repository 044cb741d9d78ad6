// Stand-in for Google Play's billing service (Google Play is not on these machines), which the real Play Billing
// Library binds to. It sells the catalogue that whoever starts it gives it, and takes no payment: it owns no
// purchases, a buy flow ends with the user cancelling, and a token it does not hold can't be consumed.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService extends Binder
{
    private static final String TAG = "InAppBillingService";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;

    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();

    /** Puts an in-app product into the store's catalogue. */
    public InAppBillingService product(String productId, String title, long priceAmountMicros, String currencyCode)
            throws JSONException
    {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        catalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                .put("price", format.format(priceAmountMicros / 1_000_000.0))
                .put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode)
                .put("title", title).put("description", title));
        return this;
    }

    /** The user's purchases, as purchase JSON: this store takes no payment, so there are none. */
    protected List<JSONObject> purchases()
    {
        return Collections.emptyList();
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        if (code == INTERFACE_TRANSACTION)
        {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt();     // API version
        data.readString();  // calling package
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        switch (code)
        {
            case 1:     // isBillingSupported(type)
                reply.writeNoException();
                reply.writeInt(OK);
                return true;
            case 901:   // getSkuDetailsExtraParams(type, ITEM_ID_LIST, extras)
                data.readString();
                ArrayList<String> details = new ArrayList<>();
                for (String id : readBundle(data).getStringArrayList("ITEM_ID_LIST"))
                    if (catalogue.containsKey(id))
                        details.add(catalogue.get(id).toString());
                answer.putStringArrayList("DETAILS_LIST", details);
                break;
            case 9:     // getPurchaseHistory(type, continuationToken, extras)
            case 11:    // getPurchasesExtraParams(type, continuationToken, extras)
                ArrayList<String> ids = new ArrayList<>(), purchaseData = new ArrayList<>(), signatures = new ArrayList<>();
                for (JSONObject purchase : purchases())
                {
                    ids.add(purchase.optString("productId"));
                    purchaseData.add(purchase.toString());
                    signatures.add("");
                }
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                break;
            case 8:     // getBuyIntentExtraParams(sku, type, payload, extras): the user does not pay
                answer.putInt("RESPONSE_CODE", USER_CANCELED);
                answer.putString("DEBUG_MESSAGE", "The user cancelled the purchase.");
                break;
            case 12:    // consumePurchaseExtraParams(purchaseToken, extras)
                String token = data.readString();
                answer.putInt("RESPONSE_CODE", ITEM_NOT_OWNED);
                for (JSONObject purchase : purchases())
                    if (purchase.optString("purchaseToken").equals(token))
                        answer.putInt("RESPONSE_CODE", OK);
                break;
            default:
                Log.w(TAG, "Transaction " + code + " is not served");
                return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    private static Bundle readBundle(Parcel data)
    {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }
}
