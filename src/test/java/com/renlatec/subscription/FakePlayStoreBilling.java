package com.renlatec.subscription;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's Play Store billing service, for tests: the real Billing Library binds to it as it
 * would on a phone. It knows the store's SKUs with prices and the purchases the test gives the
 * user; by default the user owns nothing. Its methods are the Play billing AIDL calls
 * (isBillingSupported, getSkuDetails, getBuyIntent, getPurchases, getPurchaseHistory).
 */
final class FakePlayStoreBilling extends Binder implements zzd {

    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    private final Application mApp;
    /** SKU details JSON by SKU. */
    final Map<String, String> skus = new LinkedHashMap<>();
    /** Owned purchases JSON, as the store reports them. */
    final List<String> owned = new ArrayList<>();
    /** SKUs the app asked to buy. */
    final List<String> buyRequests = new ArrayList<>();
    /** How often the app asked for the user's purchases. */
    volatile int purchaseQueries;

    private FakePlayStoreBilling(Application app) {
        mApp = app;
        attachInterface(this, DESCRIPTOR);
    }

    /** Puts a Play Store with this billing service on the device. */
    static FakePlayStoreBilling install(Application app) throws Exception {
        FakePlayStoreBilling store = new FakePlayStoreBilling(app);
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(component, store);
        return store;
    }

    FakePlayStoreBilling sub(String sku, String price, long micros, String period, String trial) {
        skus.put(sku, "{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price + "\","
                + "\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"USD\",\"title\":\"" + sku + "\","
                + "\"description\":\"\",\"subscriptionPeriod\":\"" + period + "\","
                + (trial != null ? "\"freeTrialPeriod\":\"" + trial + "\"," : "")
                + "\"skuDetailsToken\":\"token-" + sku + "\"}");
        return this;
    }

    /** A first-period price for new subscribers (the ProductHunt offer shows it). */
    FakePlayStoreBilling intro(String sku, String price, long micros, String period) {
        skus.put(sku, skus.get(sku).replace("\"skuDetailsToken\"", "\"introductoryPrice\":\"" + price
                + "\",\"introductoryPriceAmountMicros\":" + micros + ",\"introductoryPricePeriod\":\"" + period
                + "\",\"introductoryPriceCycles\":1,\"skuDetailsToken\""));
        return this;
    }

    void own(String sku, String token) {
        owned.add("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"" + mApp.getPackageName() + "\","
                + "\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis() + ","
                + "\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":true,\"autoRenewing\":true}");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private static Bundle ok() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        return bundle;
    }

    private Bundle details(String type, Bundle... bundles) {
        Bundle answer = ok();
        ArrayList<String> details = new ArrayList<>();
        for (Bundle bundle : bundles) {
            ArrayList<String> ids = bundle != null ? bundle.getStringArrayList("ITEM_ID_LIST") : null;
            if (ids != null) {
                for (String id : ids) {
                    String json = skus.get(id);
                    if (json != null && json.contains("\"type\":\"" + type + "\"")) {
                        details.add(json);
                    }
                }
            }
        }
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    private Bundle purchases(String type, boolean history) {
        if (!history) {
            purchaseQueries++;
        }
        Bundle answer = ok();
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String json : owned) {
            String sku = json.replaceAll(".*\"productId\":\"([^\"]+)\".*", "$1");
            String skuJson = skus.get(sku);
            if (skuJson != null && skuJson.contains("\"type\":\"" + type + "\"")) {
                items.add(sku);
                data.add(json);
                signatures.add("");
            }
        }
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    private Bundle buyIntent(String sku) {
        buyRequests.add(sku);
        Bundle answer = ok();
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mApp, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    // isBillingSupported and its variants: every API version and type is supported
    @Override public int zza(int apiVersion, String packageName, String type) { return 0; }
    @Override public int zzb(int apiVersion, String packageName, String type) { return 0; }
    @Override public int zzc(int apiVersion, String packageName, String type, Bundle extras) { return 0; }
    // getSkuDetails (older forms)
    @Override public Bundle zzd(int apiVersion, String packageName, String type, Bundle skus) { return details(type, skus); }
    @Override public Bundle zze(int apiVersion, String packageName, String type, Bundle skus) { return details(type, skus); }
    // getBuyIntent forms
    @Override public Bundle zzf(int apiVersion, String packageName, String sku, String type, String payload) { return buyIntent(sku); }
    @Override public Bundle zzg(int apiVersion, String packageName, String sku, String type, String payload, Bundle extras) { return buyIntent(sku); }
    // getPurchaseHistory
    @Override public Bundle zzh(int apiVersion, String packageName, String type, String token, Bundle extras) { return purchases(type, true); }
    // getPurchases
    @Override public Bundle zzi(int apiVersion, String packageName, String type, String token) { return purchases(type, false); }
    @Override public Bundle zzj(int apiVersion, String packageName, String type, String token, Bundle extras) { return purchases(type, false); }
    // acknowledge and consume
    @Override public Bundle zzk(int apiVersion, String packageName, String token, Bundle extras) { return ok(); }
    // getSkuDetails with extra params
    @Override public Bundle zzl(int apiVersion, String packageName, String type, Bundle skus, Bundle extras) { return details(type, skus, extras); }
    // price change / replace-SKU buy intent
    @Override public Bundle zzm(int apiVersion, String packageName, String sku, String type, Bundle extras) { return buyIntent(sku); }
}
