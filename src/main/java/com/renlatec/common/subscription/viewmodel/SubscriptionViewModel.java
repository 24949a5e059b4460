/*
 * Coordinates the subscription dialog and Google Play billing for a screen. A feature the user
 * tried to open can be parked as pending; paywall, purchase and success paths move it to
 * READY_TO_RUN once the user is found subscribed, after trying to associate the active Play
 * purchase with the backend. Dialog state moves between PROGRESS, PAYWALL and DISMISS. Billing
 * outcomes reach observers as one-shot integer events holding BillingResponseCode values, and
 * purchases are reported to analytics.
 */
package com.renlatec.common.subscription.viewmodel;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.model.Event;
import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.SingleLiveEvent;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.subscription.google.GoogleBillingException;
import com.renlatec.common.subscription.google.GoogleInAppBillingHelper;
import com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.subscription.model.RenlaTecReceiptsHandler;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.subscription.utils.SubscriptionAnalyticsUtils;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Completable;

public class SubscriptionViewModel extends ViewModel {
    private static final String TAG = "SubscriptionViewModel";

    /**
     * Lifecycle NONE to PENDING through setPendingFeature, PENDING to READY_TO_RUN through
     * runPendingFeature, and back to NONE through clearPendingFeature.
     */
    private MutableLiveData<PendingFeatureState> mPendingFeatureState = new MutableLiveData<>();
    private SingleLiveEvent<Void> mGooglePlayErrorEvent = new SingleLiveEvent<>();
    /**
     * This event and the next two carry BillingClient response codes: OK on success, otherwise the
     * code taken from a GoogleBillingException.
     */
    private SingleLiveEvent<Integer> mRefreshProductDetailsEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<Integer> mRefreshAllEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<Integer> mPurchaseEvent = new SingleLiveEvent<>();
    private MutableLiveData<SubscriptionDialogState> mDialogState = new MutableLiveData<>();
    private ViewModelExtensions mExtensions = new ViewModelExtensions();
    /**
     * Built with the application context and released in onCleared.
     */
    private GoogleInAppBillingHelper mGoogleInAppBillingHelper = new GoogleInAppBillingHelper(AppContext.get());

    public SubscriptionViewModel() {
        // Outside production builds, both states are logged on every change through permanent
        // observers.
        if (!DebugLevelManager.instance().isProduction()) {
            MPRLog.logLiveDataForever(TAG, "dialog state", mDialogState);
            MPRLog.logLiveDataForever(TAG, "pending feature state", mPendingFeatureState);
        }
        // Seeding a non-null value is required because runPendingFeature reads getValue() without
        // a null check.
        mPendingFeatureState.setValue(new PendingFeatureState(PendingFeatureState.State.NONE, 0));
        mDialogState.setValue(SubscriptionDialogState.DISMISS);
    }

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    public LiveData<Void> getGooglePlayErrorEvent() {
        return mGooglePlayErrorEvent;
    }

    public LiveData<Integer> getRefreshProductDetailsEvent() {
        return mRefreshProductDetailsEvent;
    }

    public LiveData<Integer> getRefreshAllEvent() {
        return mRefreshAllEvent;
    }

    public LiveData<Integer> getPurchaseEvent() {
        return mPurchaseEvent;
    }

    public LiveData<PendingFeatureState> getPendingFeatureState() {
        return mPendingFeatureState;
    }

    public LiveData<SubscriptionDialogState> getDialogState() {
        return mDialogState;
    }

    public void onSubscriptionSuccess() {
        MPRLog.d(TAG, "onSubscriptionSuccess() called");
        runPendingFeature();
    }

    public void purchaseSubscription(Activity activity, final InAppProduct product){
        MPRLog.d(TAG, "purchaseSubscription() called with: activity = [" + activity + "], product = [" + product + "]");
        // postValue is used in these callbacks so they can run on any thread.
        mGoogleInAppBillingHelper.purchaseSubscription(activity, product, new GoogleInAppBillingHelper.SuccessListener() {
            @Override
            public void onSuccess() {
                MPRLog.d(TAG, "purchaseSubscription: onSuccess() called");

                // Success from billing is not enough on its own. Association, the pending feature
                // and the success report happen only when the subscription manager also reports
                // subscribed, while the purchase event is posted with OK either way.
                if (RenlaTecSubscriptionManager.instance().isSubscribed()) {
                    associatePurchaseAndRunPendingFeature();

                    reportPurchase(product, true);
                }

                mPurchaseEvent.postValue(BillingClient.BillingResponseCode.OK);
            }

            @Override
            public void onError(int errorCode) {
                MPRLog.d(TAG, "purchaseSubscription: onError() called with " + errorCode);
                // A user cancel is reported as a failed purchase and posted as its code, but it
                // raises no Google Play error event.
                onGooglePlayError(errorCode);

                reportPurchase(product, false);

                mPurchaseEvent.postValue(errorCode);
            }
        });
    }

    public void setPendingFeature(int id, Bundle arguments) {
        mPendingFeatureState.setValue(new PendingFeatureState(PendingFeatureState.State.PENDING, id, arguments));
    }

    public void clearPendingFeature() {
        mPendingFeatureState.setValue(new PendingFeatureState(PendingFeatureState.State.NONE, 0));
    }

    public void refreshProductDetails() {
        MPRLog.d(TAG, "refreshProductDetails() called");
        // Only GoogleBillingException failures reach observers; any other error is dropped without
        // emitting an event.
        mExtensions.bindNetworkRequestToProgress(mGoogleInAppBillingHelper.refreshProductDetails())
                .subscribe(
                        () -> mRefreshProductDetailsEvent.setValue(BillingClient.BillingResponseCode.OK),
                        (error) -> {
                            if (error instanceof GoogleBillingException) {
                                GoogleBillingException billingException = (GoogleBillingException) error;
                                mRefreshProductDetailsEvent.setValue(billingException.getResultCode());
                            }
                        });
    }

    public void refreshAll() {
        MPRLog.d(TAG, "refreshAll() called");
        // Subscribed status is refreshed only after product details succeed. Unlike
        // refreshProductDetails, no progress is bound here.
        mGoogleInAppBillingHelper.refreshProductDetails()
                .andThen(mGoogleInAppBillingHelper.refreshSubscribedStatus())
                .subscribe(
                        () -> mRefreshAllEvent.postValue(BillingClient.BillingResponseCode.OK),
                        (error) -> {
                            if (error instanceof GoogleBillingException) {
                                GoogleBillingException billingException = (GoogleBillingException) error;
                                mRefreshAllEvent.postValue(billingException.getResultCode());
                            }
                        });
    }

    /**
     * The dialog shows PROGRESS, then product details and subscribed status are refreshed in
     * sequence. A subscriber gets association started and the dialog dismissed; anyone else sees
     * the PAYWALL. A failure at either step dismisses the dialog through onGooglePlayError.
     */
    public void startPaywallFlow() {
        mDialogState.postValue(SubscriptionDialogState.PROGRESS);
        mGoogleInAppBillingHelper.refreshProductDetails(new GoogleInAppBillingHelper.SuccessListener() {
            @Override
            public void onSuccess() {
                MPRLog.d(TAG, "SubscriptionViewModel: onSuccess: refreshed products");
                mGoogleInAppBillingHelper.refreshSubscribedStatus(new GoogleInAppBillingHelper.SuccessListener() {
                    @Override
                    public void onSuccess() {
                        MPRLog.d(TAG, "SubscriptionViewModel: onSuccess: refreshed subscribed status");
                        if (RenlaTecSubscriptionManager.instance().isSubscribed()) {
                            associatePurchaseAndRunPendingFeature();
                            mDialogState.postValue(SubscriptionDialogState.DISMISS);
                        } else {
                            mDialogState.postValue(SubscriptionDialogState.PAYWALL);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        onGooglePlayError(errorCode);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                onGooglePlayError(errorCode);
            }
        });
    }

    /**
     * Refreshes only product details and always opens the paywall on success, even for an existing
     * subscriber.
     */
    public void startChangePlanFlow() {
        mDialogState.postValue(SubscriptionDialogState.PROGRESS);
        mGoogleInAppBillingHelper.refreshProductDetails(new GoogleInAppBillingHelper.SuccessListener() {
            @Override
            public void onSuccess() {
                mDialogState.postValue(SubscriptionDialogState.PAYWALL);
            }

            @Override
            public void onError(int errorCode) {
                onGooglePlayError(errorCode);
            }
        });
    }

    public void silentGooglePlayRefresh() {
        // Both outcomes are ignored, so this refresh has no effect on dialog state or events.
        mGoogleInAppBillingHelper.refreshSubscribedStatus(new GoogleInAppBillingHelper.SuccessListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    public void associatePurchaseAndRunPendingFeature() {
        MPRLog.d(TAG, "runPendingFeatureFromGooglePlay() called");

        Purchase purchase = GooglePlaySubscriptionProvider.instance().getActivePurchase();

        // Subscribed through a partner or debug provider, or before billing refreshed: no Play
        // purchase to associate.
        Completable association = purchase != null
                ? RenlaTecReceiptsHandler.INSTANCE.handleGooglePlayPurchases(purchase)
                : Completable.complete();
        // doFinally runs the pending feature whether association succeeds or fails. A rejected
        // receipt upload still lets the feature run.
        Completable completable = association
                .doFinally(this::runPendingFeature);

        mExtensions.bindNetworkRequestToProgress(completable)
                .subscribe(() -> MPRLog.d(TAG, "SubscriptionViewModel: onSuccess: associate purchases success"),
                        (error) -> MPRLog.e(TAG, "SubscriptionViewModel: onSuccess: associate purchases ended with error " + error));

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        MPRLog.d(TAG, "onCleared: ");
        mGoogleInAppBillingHelper.clear();
    }

    /**
     * Only PENDING changes. NONE and READY_TO_RUN are left alone, so repeated calls do not notify
     * observers again. The same object is mutated and then set again, so observers are notified of
     * the change.
     */
    private void runPendingFeature() {
        MPRLog.d(TAG, "runPendingFeature() called");
        PendingFeatureState pendingStateValue = mPendingFeatureState.getValue();
        if (pendingStateValue.state == PendingFeatureState.State.PENDING) {
            pendingStateValue.state = PendingFeatureState.State.READY_TO_RUN;
            mPendingFeatureState.setValue(pendingStateValue);
        }
    }

    private void onGooglePlayError(int responseCode) {
        MPRLog.d(TAG, "onGooglePlayError() called with: responseCode = [" + responseCode + "]");
        // The dialog is dismissed for every billing error, including a user cancel.
        mDialogState.postValue(SubscriptionDialogState.DISMISS);
        if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            return;
        }
        mGooglePlayErrorEvent.postCall();
    }

    /**
     * For a product id such as "premium_yearly", purchase_succeeded_product_id becomes
     * "purchase_succeeded_premium_yearly". That renamed event is logged without parameters,
     * followed by PURCHASE_SUCCEEDED with the id in its bundle; a failure logs PURCHASE_FAILED
     * with the same bundle.
     */
    private void reportPurchase(InAppProduct product, boolean succeeded) {
        String productId = product.getProductId();
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        Bundle bundleParams = new Bundle();
        bundleParams.putString(SubscriptionAnalyticsUtils.EventData.PRODUCT_ID, productId);

        if (succeeded) {
            final Event product_event = SubscriptionAnalyticsUtils.PURCHASE_SUCCEEDED_PRODUCT.clone();

            String product_event_name = product_event.eventName.replace(SubscriptionAnalyticsUtils.EventData.PRODUCT_ID, productId);

            product_event.eventName = product_event_name;
            analytics.logEvent(product_event);
            analytics.logEvent(SubscriptionAnalyticsUtils.PURCHASE_SUCCEEDED, bundleParams);
        } else {
            analytics.logEvent(SubscriptionAnalyticsUtils.PURCHASE_FAILED, bundleParams);
        }

    }

    /**
     * Fields are public and mutable; runPendingFeature changes state in place. NONE is always
     * created with id 0 and null arguments.
     */
    public static class PendingFeatureState {
        public State state;
        public int id;
        public Bundle arguments;

        public PendingFeatureState(State state, int id) {
            this(state, id, null);
        }

        public PendingFeatureState(State state, int id, Bundle arguments) {
            this.state = state;
            this.id = id;
            this.arguments = arguments;
        }

        public enum State {
            NONE, PENDING, READY_TO_RUN
        }
    }

    /**
     * PROGRESS while billing data loads, PAYWALL to offer products, and DISMISS when done or after
     * an error.
     */
    public enum SubscriptionDialogState {
        PROGRESS, PAYWALL, DISMISS
    }
}
