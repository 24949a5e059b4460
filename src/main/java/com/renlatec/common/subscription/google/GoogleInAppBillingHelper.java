/*
 * Wraps the Play Billing client: each public operation first goes through connectToBillingService,
 * which either answers at once when the client is ready or starts one connection and queues
 * callers until setup finishes, and then runs its query or purchase flow. Results come back
 * through SuccessListener objects, whose callOnSuccess and callOnError post through UiHandler and
 * can forward to a wrapped listener; the Completable and Single methods adapt these callbacks to
 * RxJava. Product details, purchase history, the active purchase and deferred-update info are
 * stored on the GooglePlaySubscriptionProvider singleton. A purchase started by
 * purchaseSubscription finishes in the client's PurchasesUpdatedListener, which reuses
 * handlePurchases, the routine refreshSubscribedStatus also feeds. After clear() nulls the client,
 * checkCancellation makes pending and later steps report USER_CANCELED instead of running.
 */
package com.renlatec.common.subscription.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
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
import com.google.gson.Gson;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns one billing client from construction to clear(); the client is only built in
 * the constructor, so a cleared helper cannot reconnect and a new instance is needed.
 */
public class GoogleInAppBillingHelper {
    private static final String TAG = "GoogleInAppBillingHelper";
    /**
     * Set only by performPurchaseSubscription when the chosen replacement mode is DEFERRED;
     * onPurchasesUpdated hands it to the provider if the flow returns OK with no purchases, then
     * resets it to null.
     */
    private DeferredUpdateInfo mDeferredUpdateInfo;

    /**
     * Built once in the constructor; clear() sets it to null, and checkCancellation treats null as
     * the signal that a step should stop and report USER_CANCELED.
     */
    private BillingClient mBillingClient;
    private Context mContext;

    /**
     * Accumulates SKU details from the SUBS query followed by the IN_APP query; replaced with a
     * new list at the start of each full query so earlier results are not mixed in, and given to
     * the provider only when both queries succeed.
     */
    private List<SkuDetails> mSkuDetailsResults = new ArrayList<>();
    /**
     * Listener of the most recent purchase flow; the billing client reports flow outcomes to the
     * single listener registered at construction, so onPurchasesUpdated looks this field up to
     * know whom to tell.
     */
    private SuccessListener mPurchaseFlowListener;
    /** Callers waiting for the connection that is being set up. */
    private final List<SuccessListener> mConnectionListeners = new ArrayList<>();

    /**
     * Keeps the application context rather than the one passed in; the purchases-updated field is
     * already assigned here, because field initializers run before the constructor body.
     */
    public GoogleInAppBillingHelper(Context context) {
        MPRLog.d(TAG, "GoogleInAppBillingHelper() called with: context = [" + context + "]");
        mContext = context.getApplicationContext();
        mBillingClient = BillingClient.newBuilder(mContext)
                .setListener(mGooglePlayPurchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Once this runs, calls that reach connectToBillingService, and callbacks already in flight
     * that check the client, report USER_CANCELED instead of touching the billing service.
     */
    public void clear() {
        MPRLog.d(TAG, "clear() called");

        if (mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
        mBillingClient = null;
    }

    /**
     * Nothing runs until subscription, and each subscription starts a fresh connect-and-refresh;
     * completion means the purchase refresh reported success, and any response code arrives
     * wrapped in a GoogleBillingException.
     */
    public Completable refreshSubscribedStatus() {
        MPRLog.d(TAG, "refreshSubscribedStatus() called");

        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter emitter) throws Exception {
                refreshSubscribedStatus(new SuccessListener() {
                    @Override
                    public void onSuccess() {
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int billingResponse) {
                        emitter.onError(new GoogleBillingException(billingResponse));
                    }
                });
            }
        });
    }

    /**
     * Connects first, then queries owned SUBS and INAPP purchases and passes them to
     * handlePurchases, which updates the provider's active purchase; a connection failure is
     * forwarded with its response code.
     */
    public void refreshSubscribedStatus(SuccessListener listener) {
        MPRLog.d(TAG, "refreshSubscribedStatus() called with: listener = [" + listener + "]");

        connectToBillingService(new SuccessListener() {
            @Override
            public void onSuccess() {
                queryCurrentPurchases(listener);
            }

            @Override
            public void onError(int billingResponse) {
                listener.callOnError(billingResponse);
            }
        });
    }

    /**
     * Will query all the product details and their purchase history and notify the listener when
     * ready.
     *
     * @param listener Will be notified if the query succeeds or fails.
     */
    public void refreshProductDetails(SuccessListener listener) {
        MPRLog.d(TAG, "refreshProductDetails() called with: listener = [" + listener + "]");

        // Passing listener to the wrapping constructor matters: onError is not overridden here, so
        // a connection failure reaches the caller through the default forwarding, while onSuccess
        // is replaced to continue the chain.
        connectToBillingService(new SuccessListener(listener) {
            @Override
            public void onSuccess() {
                // Same wrapping for the SKU step, so its failures are forwarded to the caller; if
                // the provider already holds SKU details this step succeeds without a query.
                performQueryAllProductDetails(new SuccessListener(listener) {
                    @Override
                    protected void onSuccess() {
                        // Purchase history is fetched for SUBS only, and only while the provider
                        // says it has not been queried yet; the history step then answers the
                        // caller's listener directly.
                        if (!GooglePlaySubscriptionProvider.instance().wasPurchaseHistoryQueried()) {
                            performHistoryQueryForType(InAppProduct.ProductType.SUBS, listener);
                        }
                        else {
                            MPRLog.d(TAG, "refreshProductDetails: onSuccess: history already queried");
                            listener.callOnSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same chain as the listener version, so completion means details are loaded and, when needed,
     * SUBS history was queried; errors become GoogleBillingException with the response code.
     */
    public Completable refreshProductDetails() {
        MPRLog.d(TAG, "refreshProductDetails() called");

        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter emitter) throws Exception {
                refreshProductDetails(new SuccessListener() {
                    @Override
                    public void onSuccess() {
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int billingResponse) {
                        emitter.onError(new GoogleBillingException(billingResponse));
                    }
                });

            }
        });
    }

    /**
     * The purchase result does not come back from this call: performPurchaseSubscription stores
     * listener as mPurchaseFlowListener and the client's update callback reports to it; only
     * connection or launch failures are reported along this path.
     */
    public void purchaseSubscription(Activity activity, InAppProduct product, SuccessListener listener) {
        MPRLog.d(TAG, "purchaseSubscription() called with: activity = [" + activity + "], product = [" + product + "], listener = [" + listener + "]");
        connectToBillingService(new SuccessListener() {
            @Override
            public void onSuccess() {
                performPurchaseSubscription(activity, product, listener);
            }

            @Override
            public void onError(int billingResponse) {
                listener.callOnError(billingResponse);
            }
        });
    }

    /**
     * Only an active purchase whose product type is IN_APP is consumed; no active purchase, no
     * active product or a SUBS product all report ITEM_NOT_OWNED without contacting the billing
     * service.
     */
    public void consumeActivePurchase(SuccessListener listener) {
        Purchase purchase = GooglePlaySubscriptionProvider.instance().getActivePurchase();

        if (purchase == null) {
            listener.callOnError(BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
        }
        else {
            InAppProduct product = GooglePlaySubscriptionProvider.instance().getActiveProduct();
            if (product != null && product.getProductType() == InAppProduct.ProductType.IN_APP) {
                // We clear product type IN_APP purchases only
                consumePurchase(purchase, listener);
            }
            else {
                listener.callOnError(BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
            }
        }
    }

    /**
     * Each subscription connects and runs one queryPurchasesAsync for the given Play type string;
     * OK emits the list as received, and any failure becomes a GoogleBillingException with the
     * response code and an empty message. Subscribing on the main thread starts the connection
     * there, and observeOn delivers results, including the zip in queryCurrentPurchases, on the
     * main thread.
     */
    public Single<List<Purchase>> queryPurchasesSingle(String type) {
        MPRLog.d(TAG, "queryPurchasesSingle() called with: type = [" + type + "]");

        return Single.create(new SingleOnSubscribe<List<Purchase>>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<List<Purchase>> emitter) throws Exception {
                connectToBillingService(new SuccessListener() {
                    @Override
                    public void onSuccess() {
                        mBillingClient.queryPurchasesAsync(type, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                MPRLog.d(TAG, "onQueryPurchasesResponse() called with: billingResult = [" + billingResult + "], list = [" + list + "]");

                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    emitter.onSuccess(list);
                                }
                                else {
                                    emitter.onError(new GoogleBillingException(billingResult.getResponseCode(), ""));
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(int billingResponse) {
                        MPRLog.d(TAG, "onError() called with: billingResponse = [" + billingResponse + "]");

                        emitter.onError(new GoogleBillingException(billingResponse, ""));
                    }
                });
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /*
     *************************************************************************************************
     *    Private methods
     *************************************************************************************************
     */

    private void consumePurchase(Purchase purchase, SuccessListener listener) {
        MPRLog.d(TAG, "consumePurchase() called with: purchase = [" + purchase + "], listener = [" + listener + "]");

        connectToBillingService(new SuccessListener() {
            @Override
            public void onSuccess() {
                // Checked again inside the connection callback because the client may have been
                // cleared between the connection result and this posted call.
                if (checkCancellation(listener)) {
                    return;
                }

                // Consumption is keyed only by the purchase token; the listener hears OK as
                // success and any other code as an error.
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                        MPRLog.d(TAG, "onConsumeResponse() called with: billingResult = [" + billingResult + "], purchaseToken = [" + purchaseToken + "]");

                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            listener.callOnSuccess();
                        }
                        else {
                            listener.callOnError(responseCode);
                        }
                    }
                });
            }

            @Override
            public void onError(int billingResponse) {
                listener.callOnError(billingResponse);
            }
        });
    }

    private void performPurchaseSubscription(Activity activity, InAppProduct newProduct, SuccessListener listener) {
        MPRLog.d(TAG, "performPurchaseSubscription() called with: activity = [" + activity + "], newProduct = [" + newProduct + "], listener = [" + listener + "]");

        GooglePlaySubscriptionProvider provider = GooglePlaySubscriptionProvider.instance();

        InAppProduct activeProduct = provider.getActiveProduct();
        SkuDetails skuDetails = provider.getSkuDetailsForProduct(newProduct);

        // Left at 0 unless an active SUBS purchase is being replaced, so for a first purchase, or
        // when the active product is IN_APP, no subscription update parameters are sent.
        int replacementMode = 0;

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails);

        // For a change from an existing subscription, the old purchase token and the mode the
        // provider picks for the new and old product pair are sent, so Play treats the flow as a
        // replacement of that subscription.
        if (activeProduct != null && activeProduct.getProductType() == InAppProduct.ProductType.SUBS) {
            replacementMode = provider.getProrationModeForSubscriptionChange(newProduct, activeProduct);

            String token = provider.getActivePurchase().getPurchaseToken();
            builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(token)
                    .setReplaceSkusProrationMode(replacementMode)
                    .build());
        }
        // With a DEFERRED change the new SKU only takes effect later, so the old order id and the
        // pending SKU are kept here; any other mode drops info left from an earlier flow.
        if (replacementMode == BillingFlowParams.ProrationMode.DEFERRED) {
            mDeferredUpdateInfo = new DeferredUpdateInfo();
            mDeferredUpdateInfo.orderId = GooglePlaySubscriptionProvider.instance().getActivePurchase().getOrderId();
            mDeferredUpdateInfo.pendingProductSku = skuDetails.getSku();
            MPRLog.d(TAG, "GoogleInAppBillingHelper: performPurchaseSubscription: keeping possible deferred update info: " + mDeferredUpdateInfo.toString());
        }
        else {
            mDeferredUpdateInfo = null;
        }

        BillingFlowParams billingFlowParams = builder.build();
        // Serialized with Gson only for the debug log line below.
        String json = new Gson().toJson(billingFlowParams);
        MPRLog.d(TAG, "GoogleInAppBillingHelper: performPurchaseSubscription: billingFlowParams=" + json);
        // Stored before the cancellation check and the launch, because the update callback that
        // reports the outcome can arrive after this method has returned.
        mPurchaseFlowListener = listener;

        if (checkCancellation(listener)) {
            return;
        }
        // launchBillingFlow only tells whether the flow could start; OK means the outcome arrives
        // later through mGooglePlayPurchasesUpdatedListener.
        int responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();

        if (responseCode != BillingClient.BillingResponseCode.OK) {
            MPRLog.e(TAG, "purchaseSubscription: responseCode=" + responseCode);
            mPurchaseFlowListener.onError(responseCode);
        }
    }

    private void handlePurchases(List<Purchase> purchases, SuccessListener listener) {
        MPRLog.d(TAG, "handlePurchases() called with: purchases = [" + purchases + "], listener = [" + listener + "]");
        // A null list, which the update callback may pass, counts as success and leaves the active
        // purchase unchanged.
        if (purchases == null) {
            listener.callOnSuccess();
            return;
        }

        // Set for each purchased item whose first SKU matches a configured product and passes the
        // expiry check, whether or not validation later succeeds; if none matches, the active
        // purchase is cleared after the loop.
        boolean foundSubscription = false;

        for (Purchase purchase : purchases) {
            MPRLog.d(TAG, "handlePurchases: purchase: " + purchase.toString());

            // Items in any other state, such as pending, are skipped entirely: they are neither
            // acknowledged, recorded in history nor made active.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                // Acknowledge the purchase if it hasn't already been acknowledged.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // The acknowledgement result is only logged; it does not affect the active
                    // purchase or the listener.
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                            MPRLog.d(TAG, "onAcknowledgePurchaseResponse() called with: billingResult = [" + billingResult + "]");
                        }
                    });
                }

                // Every SKU of the purchase is recorded in the provider's history, even when no
                // configured product matches below.
                GooglePlaySubscriptionProvider.instance().addPurchaseHistoryItems(purchase.getSkus());

                List<? extends InAppProduct> products = GooglePlaySubscriptionProvider.instance().getInAppProducts();

                for (InAppProduct product : products) {

                    // Only the first SKU is compared, so a purchase carrying several SKUs is
                    // matched by its first one alone.
                    if (purchase.getSkus().get(0).equals(product.getProductId())) {
                        MPRLog.d(TAG, "handlePurchases: found subscription: " + product.getProductId());

                        // An expired IN_APP purchase with a custom expiry is skipped here;
                        // checkPurchaseExpiry has already started consuming it.
                        if (!checkPurchaseExpiry(purchase, product)) {
                            continue;
                        }
                        MPRLog.d(TAG, "GoogleInAppBillingHelper: handlePurchases: subscription hasn't expired ");

                        // Validation answers through a callback: true makes this purchase the
                        // provider's active purchase, false reports ERROR to the listener.
                        GooglePlaySubscriptionProvider.instance().getPurchaseValidator().validate(purchase, validated -> {
                            if (validated) {
                                MPRLog.d(TAG, "GoogleInAppBillingHelper: handlePurchases: validated");
                                GooglePlaySubscriptionProvider.instance().setActivePurchase(purchase);
                            }
                            else {
                                MPRLog.d(TAG, "GoogleInAppBillingHelper: handlePurchases: not validated");
                                listener.callOnError(BillingClient.BillingResponseCode.ERROR);
                            }
                        });
                        foundSubscription = true;
                    }
                }
            }
        }
        MPRLog.d(TAG, "handlePurchases: foundSubscription=" + foundSubscription);
        // Clearing with null means a refresh that finds no matching purchase drops any previously
        // active one.
        if (!foundSubscription) {
            GooglePlaySubscriptionProvider.instance().setActivePurchase(null);
        }
        listener.callOnSuccess();
    }

    /**
     * If the current item being purchased or found as part of Google Play Billing has an expiry set
     * this will be enforced here based on the purchase time recorded for the item. If the product
     * has expired then the purchase will be consumed immediately and not recorded further.
     *
     * @param purchase The purchase record being inspected.
     * @param product  The product the purchase is for.
     * @return true if the item doesn't have an expiry set or has an expiry set that hasn't passed,
     * false otherwise.
     */
    private boolean checkPurchaseExpiry(Purchase purchase, InAppProduct product) {
        MPRLog.d(TAG, "checkPurchaseExpiry() called with: purchase = [" + purchase + "], product = [" + product + "]");

        // Only IN_APP products with a non-zero custom expiry are checked; a zero expiry, or any
        // SUBS product, always passes.
        if (product.getProductType() == InAppProduct.ProductType.IN_APP && product.getCustomExpiry() != 0) {
            long currentTime = System.currentTimeMillis();

            MPRLog.d(TAG, "GoogleInAppBillingHelper: checkPurchaseExpiry: currentTime = " + currentTime
                    + " purchase time = " + purchase.getPurchaseTime()
                    + " custom expiry = " + product.getCustomExpiry());

            // Purchase time is in milliseconds since the epoch and the expiry is compared as
            // milliseconds. Example: purchase time 1,000,000, expiry 600,000, now 1,700,000 gives
            // an age of 700,000 above 600,000, so it has expired; at now 1,600,000 the age equals
            // the expiry and it is still valid.
            if (currentTime - purchase.getPurchaseTime() > product.getCustomExpiry()) {
                MPRLog.d(TAG, "GoogleInAppBillingHelper: checkPurchaseExpiry: product expired");

                // The consume outcome is ignored; false is returned at once without waiting for
                // it.
                consumePurchase(purchase, new SuccessListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int error) {
                    }
                });
                return false;
            }
            MPRLog.d(TAG, "GoogleInAppBillingHelper: checkPurchaseExpiry: product is valid");
        }
        return true;

    }

    /**
     * Establish a connection to the Google Play Billing service and begin making method calls.
     *
     * @param listener An object that wants to know the result of the connection operation.
     */
    private void connectToBillingService(SuccessListener listener) {
        MPRLog.d(TAG, "connectToBillingService: ");

        // Checked first so a cleared helper never calls into the null client.
        if (checkCancellation(listener)) {
            return;
        }

        // A ready client answers the caller through a post rather than in the caller's stack,
        // matching the path through the setup callback.
        if (mBillingClient.isReady()) {
            MPRLog.d(TAG, "GoogleInAppBillingHelper: connectToBillingService: already connected");

            listener.callOnSuccess();
            return;
        }

        // A connection is being set up: this caller waits for its result, as a second
        // startConnection call would be refused (DEVELOPER_ERROR).
        mConnectionListeners.add(listener);
        // Only the first waiting caller starts the connection; later ones join the list and are
        // all answered from that one setup result.
        if (mConnectionListeners.size() > 1) {
            return;
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                MPRLog.d(TAG, "onBillingSetupFinished() called with: result = [" + billingResult + "]");

                // Copied and cleared before notifying, so a caller that asks to connect again from
                // its callback starts a new attempt with an empty list.
                List<SuccessListener> listeners = new ArrayList<>(mConnectionListeners);
                mConnectionListeners.clear();
                for (SuccessListener listener : listeners) {
                    // Each waiting caller is checked on its own, so callers of a cleared helper
                    // get USER_CANCELED instead of the setup result.
                    if (checkCancellation(listener)) {
                        continue;
                    }
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        listener.callOnSuccess();
                    }
                    else {
                        MPRLog.e(TAG, "onBillingSetupFinished: responseCode=" + responseCode);
                        listener.callOnError(responseCode);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect fails only callers still waiting for a setup, each with the code
                // -1; callers answered by an earlier setup are not told.
                MPRLog.e(TAG, "onBillingServiceDisconnected() called");
                List<SuccessListener> listeners = new ArrayList<>(mConnectionListeners);
                mConnectionListeners.clear();
                for (SuccessListener listener : listeners) {
                    listener.callOnError(-1);
                }
            }
        });
    }

    /**
     * Perform a query of all InApp items and all subscription items for this app, as defined in
     * {@link GooglePlaySubscriptionProvider}
     *
     * @param listener The handler for when the SKU details query is complete.
     */
    private void performQueryAllProductDetails(SuccessListener listener) {
        MPRLog.d(TAG, "performQueryAllProductDetails: ");

        if (checkCancellation(listener)) {
            return;
        }

        // Cached details on the provider skip the whole query, so details are loaded once unless
        // the provider's value is reset.
        if (GooglePlaySubscriptionProvider.instance().getSkuDetails() != null) {
            MPRLog.d(TAG, "GoogleInAppBillingHelper: performQueryAllProductDetails: already loaded");
            listener.callOnSuccess();
            return;
        }

        // Synchronous feature check; when subscriptions are not supported, neither SKU query runs
        // and that response code is reported.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // continue
        }
        else {
            MPRLog.e(TAG, "performQueryAllProductDetails: subscriptions are not supported!");
            listener.callOnError(responseCode);
            return;
        }

        mSkuDetailsResults = new ArrayList<>();

        // The two type queries run in sequence, SUBS then IN_APP, both appending to
        // mSkuDetailsResults; either failure stops the chain with its code, and the provider sees
        // nothing from a failed run.
        performSkuQueryForType(InAppProduct.ProductType.SUBS, new SuccessListener() {
            @Override
            public void onSuccess() {
                performSkuQueryForType(InAppProduct.ProductType.IN_APP, new SuccessListener() {
                    @Override
                    public void onSuccess() {
                        GooglePlaySubscriptionProvider.instance().setSkuDetails(mSkuDetailsResults);
                        listener.callOnSuccess();
                    }

                    @Override
                    public void onError(int billingResponse) {
                        listener.callOnError(billingResponse);
                    }
                });
            }

            @Override
            public void onError(int billingResponse) {
                listener.callOnError(billingResponse);
            }
        });
    }

    /**
     * Perform a query of all transaction history items for this app, as defined in
     * {@link GooglePlaySubscriptionProvider}
     *
     * @param productType The product type to query history for. E.g. SUBS.
     * @param listener    The success or failure handler.
     */
    private void performHistoryQueryForType(InAppProduct.ProductType productType, SuccessListener listener) {
        if (checkCancellation(listener)) {
            return;
        }
        // toGooglePlayType gives the Play type string; on OK each record's SKU list is passed to
        // the provider, then the listener hears success.
        mBillingClient.queryPurchaseHistoryAsync(productType.toGooglePlayType(), new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                MPRLog.d(TAG, "onPurchaseHistoryResponse() called with: billingResult = [" + billingResult.getResponseCode() + "], list = [" + list + "]");

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord record : list) {
                        // Called once per history record with that record's SKUs, so how
                        // successive records combine is decided by the provider.
                        GooglePlaySubscriptionProvider.instance().setPurchaseHistoryQueryResult(record.getSkus());
                    }
                    listener.callOnSuccess();
                }
                else {
                    listener.callOnError(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Perform a skuDetails query for all products of the given type. The results are added to
     * {@link #mSkuDetailsResults}.
     *
     * @param productType The product type query to perform. E.g. SUBS.
     * @param listener    The success or failure handler.
     */
    private void performSkuQueryForType(InAppProduct.ProductType productType, SuccessListener listener) {
        MPRLog.d(TAG, "performSkuQueryForType() called with: productType = [" + productType + "], listener = [" + listener + "]");
        if (checkCancellation(listener)) {
            return;
        }
        // Only configured products of the requested type are asked for; with no match the query is
        // still issued with an empty SKU list.
        List<String> products = new ArrayList<>();
        for (InAppProduct p : GooglePlaySubscriptionProvider.instance().getInAppProducts()) {
            if (p.getProductType() == productType) {
                products.add(p.getProductId());
            }
        }
        String type = productType.toGooglePlayType();
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder
                .setSkusList(products)
                .setType(type);
        // The listener subclass reposts the response through UiHandler before this body runs, so
        // mSkuDetailsResults is appended from that posted call.
        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListenerUiThread() {
            @Override
            protected void onSkuDetailsResponseUiThread(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                MPRLog.d(TAG, "onSkuDetailsResponseUiThread() called with: result = [" + billingResult + "], skuDetailsList = [" + skuDetailsList + "]");

                int responseCode = billingResult.getResponseCode();
                // A null list counts as failure even with OK, so the listener's onError can
                // receive the OK code.
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    mSkuDetailsResults.addAll(skuDetailsList);
                    listener.callOnSuccess();
                }
                else {
                    listener.callOnError(responseCode);
                }
            }
        });
    }

    /**
     * Retrieve a list of all the items currently owned by the user regardless of query monitoring
     * being not set up at the time of purchase.
     * <p>
     * This method forces validation of all owned items.
     * </p>
     *
     * @param listener Will receive a message when the purchase list has been updated.
     */
    private void queryCurrentPurchases(SuccessListener listener) {
        MPRLog.d(TAG, "queryCurrentPurchases: ");

        if (checkCancellation(listener)) {
            return;
        }

        // The merger concatenates the two lists, so handlePurchases gets SUBS purchases followed
        // by INAPP ones.
        BiFunction<List<Purchase>, List<Purchase>, List<Purchase>> biFunction = new PurchaseListMerger();

        // Zipping means handlePurchases runs only when both queries succeed; the first failure
        // goes to the error path, which reads the response code from the GoogleBillingException.
        queryPurchasesSingle(BillingClient.SkuType.SUBS)
                .zipWith(queryPurchasesSingle(BillingClient.SkuType.INAPP), biFunction)
                .subscribe(
                        purchases -> {
                            handlePurchases(purchases, listener);
                        },
                        error -> listener.callOnError(((GoogleBillingException) error).getResultCode()));
    }

    /**
     * Reports an error to the listener and returns true if the billing client has been cleared.
     */
    private boolean checkCancellation(SuccessListener listener) {
        MPRLog.d(TAG, "checkCancellation() called with: listener = [" + listener + "]");
        // A null listener is allowed, as for mPurchaseFlowListener before any purchase; true is
        // still returned so the caller stops.
        if (mBillingClient == null) {
            if (listener != null) {
                listener.callOnError(BillingClient.BillingResponseCode.USER_CANCELED);
            }
            MPRLog.d(TAG, "GoogleInAppBillingHelper: checkCancellation: true");
            return true;
        }
        return false;
    }

    /*
     *************************************************************************************************
     *  Helper classes
     *************************************************************************************************
     */

    public static class SuccessListener {

        /**
         * Optional listener the default onSuccess and onError forward to; a subclass that
         * overrides one of them replaces the forwarding for that method only.
         */
        private SuccessListener wrappedListener;

        public SuccessListener() {
            this(null);
        }

        public SuccessListener(SuccessListener wrappedListener) {
            this.wrappedListener = wrappedListener;
        }

        /**
         * Posts onSuccess through UiHandler rather than calling it in place; code reporting a
         * result should use this, so every delivery takes the same posted path.
         */
        public void callOnSuccess() {
            UiHandler.get().post(() -> onSuccess());
        }

        /**
         * Same posted delivery for errors, carrying the billing response code unchanged.
         */
        public void callOnError(int billingResponse) {
            UiHandler.get().post(() -> onError(billingResponse));
        }

        /**
         * Default used when a subclass overrides only the other method: forward to the wrapped
         * listener, which posts again, or do nothing if none was given.
         */
        protected void onSuccess() {
            MPRLog.d(TAG, "DefaultSuccessListener: onSuccess: ");
            if (wrappedListener != null) {
                wrappedListener.callOnSuccess();
            }
        }

        protected void onError(int billingResponse) {
            MPRLog.d(TAG, "DefaultSuccessListener: onError() called with: billingResponse = [" + billingResponse + "]");
            if (wrappedListener != null) {
                wrappedListener.callOnError(billingResponse);
            }
        }
    }

    /**
     * Callback to merge two purchase queries end results into one list.
     */
    static class PurchaseListMerger implements BiFunction<List<Purchase>, List<Purchase>, List<Purchase>> {
        @Override
        public List<Purchase> apply(List<Purchase> purchases, List<Purchase> purchases2) {
            // Order is kept, all of the first list and then all of the second; duplicates are not
            // removed.
            List<Purchase> result = new ArrayList<>();
            result.addAll(purchases);
            result.addAll(purchases2);
            return result;
        }
    }

    /**
     * Not static, so instances exist only alongside a helper; the response is reposted through
     * UiHandler before the abstract method runs.
     */
    public abstract class SkuDetailsResponseListenerUiThread implements SkuDetailsResponseListener {
        @Override
        public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
            UiHandler.get().post(() -> onSkuDetailsResponseUiThread(result, skuDetailsList));
        }

        protected abstract void onSkuDetailsResponseUiThread(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList);
    }

    /** Flow listeners */

    /**
     * Callback to notify operation result when Google Play Billing purchases have been updated,
     * regardless of whether a subscription change has taken place.
     */
    private PurchasesUpdatedListener mGooglePlayPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
            MPRLog.d(TAG, "onPurchasesUpdated() called with: result = [" + result + "], purchases = [" + purchases + "]");

            // With the client cleared, the flow listener, if any, gets USER_CANCELED, and the
            // deferred info is left as it is.
            if (checkCancellation(mPurchaseFlowListener)) {
                return;
            }

            int responseCode = result.getResponseCode();
            MPRLog.d(TAG, "GoogleInAppBillingHelper: onPurchasesUpdated: responseCode=" + responseCode);

            if (responseCode == BillingClient.BillingResponseCode.OK) {

                // The client also reports purchases that did not start from this helper's flow, so
                // without a flow listener a do-nothing listener stands in.
                handlePurchases(purchases, mPurchaseFlowListener != null ? mPurchaseFlowListener : new SuccessListener());

                // Only an OK result with a null or empty list stores the deferred info, matching a
                // DEFERRED change that produces no new purchase yet.
                if (mDeferredUpdateInfo != null && (purchases == null || purchases.isEmpty())) {
                    MPRLog.d(TAG, "GoogleInAppBillingHelper: onPurchasesUpdated: saving deferred update info mDeferredUpdateInfo=" + mDeferredUpdateInfo);
                    GooglePlaySubscriptionProvider.instance().setDeferredUpdateInfo(mDeferredUpdateInfo);
                }

                // The provider is told for every OK result, whether or not a matching purchase was
                // found.
                GooglePlaySubscriptionProvider.instance().onPurchaseFlowSuccessful();
            }
            else {
                // Errors, including a user cancelling the flow, reach the flow listener only if
                // one was set.
                if (mPurchaseFlowListener != null) {
                    MPRLog.e(TAG, "mGooglePlayPurchasesUpdatedListener: onPurchasesUpdated: response code=" + responseCode);
                    mPurchaseFlowListener.onError(responseCode);
                }
            }
            // Reset after every result, so a later flow never starts with deferred info from an
            // earlier one.
            mDeferredUpdateInfo = null;
        }
    };
}
