package com.renlatec.common.subscription.google;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.renlatec.common.debug.DebugOption;
import com.renlatec.common.debug.DebugOptionsManager;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.subscription.model.InAppProductContainer;
import com.renlatec.common.subscription.model.SubscriptionPlan;
import com.renlatec.common.subscription.model.SubscriptionProvider;
import com.renlatec.common.subscription.prefs.SubscriptionPrefs;
import com.renlatec.common.subscription.utils.PeriodInfo;
import com.renlatec.common.subscription.utils.SubscriptionStringUtils;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A wrapper for getting information about a Google Play subscription, including local price.
 * <p>
 * The currently "active" (latest) {@link Purchase} is set explicitly with {@link #setActivePurchase(Purchase)}
 * instead of being taken from purchase updates automatically, so the caller controls when the provider
 * updates its underlying data.
 */
public class GooglePlaySubscriptionProvider extends SubscriptionProvider {
    private static final String TAG = "GooglePlaySubscriptionProvider";

    private static final String MANAGE_SUBSCRIPTION_MAIN_URL = "https://play.google.com/store/account/subscriptions";
    private static final String MANAGE_SUBSCRIPTION_SPECIFIC_SKU_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";

    private static GooglePlaySubscriptionProvider sInstance;

    public static synchronized GooglePlaySubscriptionProvider instance() {
        if (sInstance == null) {
            sInstance = new GooglePlaySubscriptionProvider();
        }
        return sInstance;
    }

    /**
     * Products offered by the application.
     */
    private List<InAppProductContainer> mSubscriptionProducts;

    /**
     * Latest known active user purchase or null if none.
     */
    @Nullable private Purchase mActivePurchase;

    private InAppProduct mBaseMonthlyProduct;

    /**
     * Set of product SKUs that appeared in queries to the user's purchase history
     */
    private Set<String> mPurchaseHistoryProducts = new HashSet<>();

    /**
     * True if {@link #setPurchaseHistoryQueryResult(List)} was called at least once.
     */
    private boolean mPurchaseHistoryQueried = false;

    /**
     * List of custom information about products supported in this provider (SKUs) queried from Google play billing.<br>
     * This is used for retrieving price information for available in-app products.<br>
     * This is null until {@link #setSkuDetails(List)} is called, and is reset by {@link #setInAppProducts(List)}.
     */
    @Nullable
    private List<SkuDetails> mSkuDetailsList = null;

    private PurchaseValidator mValidator = new PurchaseValidator();

    /**
     * Subject indicating whether a recent purchase flow produced a successful result or not
     */
    private PublishSubject<Boolean> mPurchaseFlowSuccessfulSubject = PublishSubject.create();

    /**
     * Shared preferences name for caching whether Google Play has a valid subscription.
     */
    private static final String SHARED_PREFERENCES_NAME = "MY_PRIVACY_SUBSCRIPTION_MANAGER";

    /**
     * Key for SharedPreferences - see {@link #SHARED_PREFERENCES_NAME}.
     */
    private static final String KEY_GOOGLE_PLAY_SUBSCRIBED_CACHE = "KEY_GOOGLE_PLAY_SUBSCRIBED_CACHE";

    /**
     * The application context.
     */
    private Context mContext;

    /**
     * @return This provider's purchase validator, which can be modified for custom behavior
     */
    public PurchaseValidator getPurchaseValidator() {
        return mValidator;
    }

    public void setPurchaseValidator(PurchaseValidator validator) {
        mValidator = validator;
    }

    private GooglePlaySubscriptionProvider() {
        mContext = AppContext.get();

        DebugOptionsManager.INSTANCE.addDebugOption(DebugOption.createHeader(new StringModel("Subscription")));

        DebugOptionsManager.INSTANCE.addDebugOption(DebugOption.createBoolean(SubscriptionPrefs.instance().FAKE_TRIAL_ELIGIBILITY, new StringModel("Fake trial eligibility")));
        DebugOptionsManager.INSTANCE.addDebugOption(DebugOption.createBoolean(SubscriptionPrefs.instance().FAKE_INTRO_ELIGIBILITY, new StringModel("Fake intro eligibility")));
    }

    @Override
    public boolean isSubscribed() {
        return isGooglePlaySubscribedCacheOn();
    }

    @Override
    public boolean isValidating() {
        return false;
    }

    @Override
    public SubscriptionPlan getPlan() {

        InAppProduct product = getActiveProduct();
        MPRLog.d(TAG, "GooglePlaySubscriptionProvider: getPlan: activeProduct=" + product);

        if (product == null) {
            MPRLog.w(TAG, "GooglePlaySubscriptionProvider: getPlan: called with no active product!");
            return null;
        }

        return getActiveProduct().getPlan();
    }

    @Override
    public String getAccountEmail() {
        return "";
    }

    @Override
    public String getActivationDate() {
        if (getActivePurchase() == null) {
            return "";
        }
        long purchaseTime = getActivePurchase().getPurchaseTime();
        return formatLongToDate(purchaseTime);
    }

    @Override
    public String getExpiryDate() {

        Purchase activePurchase = getActivePurchase();

        if (activePurchase == null) {
            return "";
        }

        long purchaseTime = activePurchase.getPurchaseTime();

        long subscriptionTimeInMillis = getSubscriptionTime(getActiveProduct());

        if (subscriptionTimeInMillis == 0) {
            return "Lifetime";
        }

        String dateString = formatLongToDate(purchaseTime + subscriptionTimeInMillis);

        return dateString;
    }

    public long getSubscriptionTime(InAppProduct product) {

        PeriodInfo periodInfo = product.getSubscriptionPeriodInfo();

        long subscriptionTimeInMillis = 0;

        switch (periodInfo.quantifierType) {
            case MONTH:
                subscriptionTimeInMillis = 30 * (DateUtils.DAY_IN_MILLIS * periodInfo.numOfQuantifiers);
                break;
            case YEAR:
                subscriptionTimeInMillis = 365 * (DateUtils.DAY_IN_MILLIS * periodInfo.numOfQuantifiers);
                break;
            case CUSTOM_EXPIRY_DATE:
                subscriptionTimeInMillis = product.getCustomExpiry();
                break;
        }

        return subscriptionTimeInMillis;
    }

    @Override
    public StringModel getSubscriptionPlanName() {
        InAppProduct subscriptionProduct = getActiveProduct();

        if (subscriptionProduct == null) {
            return new StringModel("");
        }

        return subscriptionProduct.getFullPlanName();
    }

    @Override
    public StringModel getProviderDescription() {
        return new StringModel("WW");
    }

    public Purchase getActivePurchase() {
        return mActivePurchase;
    }

    /**
     * Set a list of products offered by the application, typically from in-app billing.
     * After setting this, {@link #setSkuDetails} should be called for updating the prices of the products.
     *
     * @param products List of products
     */
    public void setInAppProducts(List<InAppProductContainer> products) {
        MPRLog.d(TAG, "setInAppProducts() called with: products = [" + products + "]");
        mSkuDetailsList = null;
        mSubscriptionProducts = products;
    }

    /**
     * Set the object representing the base monthly product.
     *
     * @param productId ID of the base monthly product
     */
    public void setBaseMonthlyProduct(String productId) {
        for (InAppProduct p : mSubscriptionProducts) {
            if (productId.equals(p.getProductId())) {
                //set the base product to the saved one
                mBaseMonthlyProduct = p;
            }
        }
    }

    /**
     * Gets all products that can be purchased in-app.  Call {@link #setInAppProducts(List)}
     * to set the list of products.
     *
     * @return Collection of in-app products
     */
    public List<? extends InAppProduct> getInAppProducts() {
        return mSubscriptionProducts;
    }

    /**
     * Set the active subscription purchase.
     */
    public void setActivePurchase(@Nullable Purchase purchase) {
        MPRLog.d(TAG, "setActivePurchase() called with: purchase = [" + purchase + "]");

        mActivePurchase = purchase;

        setGooglePlaySubscribedCache(purchase != null);

        onUpdated();
    }

    /**
     * @param productSkuList List of purchased product SKUs from a query of the user's purchase history.
     */
    public void addPurchaseHistoryItems(List<String> productSkuList) {
        MPRLog.d(TAG, "addPurchaseHistoryItems() called with: skus = [" + productSkuList + "]");

        mPurchaseHistoryProducts.addAll(productSkuList);
    }

    /**
     * @param subscribedProductSkuList List of purchased product SKUs from a query of the user's purchase history.
     */
    public void setPurchaseHistoryQueryResult(List<String> subscribedProductSkuList) {
        MPRLog.d(TAG, "addPurchaseHistoryProduct() called with: skus = [" + subscribedProductSkuList + "]");

        mPurchaseHistoryProducts.addAll(subscribedProductSkuList);
        mPurchaseHistoryQueried = true;
    }

    public boolean wasProductPurchasedBefore(InAppProduct product) {
        return mPurchaseHistoryProducts.contains(product.getProductId());
    }

    public boolean wasPurchaseHistoryQueried() {
        return mPurchaseHistoryQueried;
    }

    public boolean isEligibleForIntroPrice(List<InAppProduct> products) {
        //for testing purposes only
        if (SubscriptionPrefs.instance().FAKE_INTRO_ELIGIBILITY.get()) {
            return true;
        }

        //the user isnt eligible for the intro price if they have previously purchased ANY of the given products
        for (final InAppProduct p : products) {
            if (wasProductPurchasedBefore(p)) return false;
        }
        return true;
    }

    public boolean isEligibleForSubscriptionTrial() {
        //for testing purposes only
        if (SubscriptionPrefs.instance().FAKE_TRIAL_ELIGIBILITY.get()) {
            return true;
        }

        //the user isnt eligible for a trial if they have previously purchased ANY trial product

        Set<String> subscriptionsTooCheckAgainst = mPurchaseHistoryProducts;

        for (final String p : subscriptionsTooCheckAgainst) {
            InAppProduct product = getProductFromSku(p);
            if (product != null && product.isTrialProduct()) {
                return false;
            }
        }
        return true;
    }

    public void setDeferredUpdateInfo(DeferredUpdateInfo deferredUpdateInfo) {

        MPRLog.d(TAG, "setDeferredUpdateInfo() called with: info = [" + deferredUpdateInfo + "]");

        String deferredUpdateInfoSerialized = deferredUpdateInfo.toString();
        SubscriptionPrefs.instance().PREF_DEFFERED_UPDATE_STATUS.set(deferredUpdateInfoSerialized);

        onUpdated();
    }

    @Override
    public StringModel getDeferredPlanName() {

        String prefsValue = SubscriptionPrefs.instance().PREF_DEFFERED_UPDATE_STATUS.get();

        DeferredUpdateInfo info = DeferredUpdateInfo.fromString(prefsValue);

        if (info == null || getActivePurchase() == null || !info.orderId.equals(getActivePurchase().getOrderId())) { //No deferred update, or it belongs to a different purchase
            return null;
        }

        String skuForPlanName = info.pendingProductSku;
        InAppProduct productForName = getProductFromSku(skuForPlanName);

        return productForName.getFullPlanName();
    }

    /**
     * Gets the product associated with the current active purchase or null if no such product is available.
     * <p>
     * Note if this returns non-null, {@link #getSkuDetails()} should also return non-null, but this is not enforced internally.
     *
     * @return Current active product or null.
     */
    @Nullable
    public InAppProduct getActiveProduct() {
        Purchase activePurchase = getActivePurchase();
        MPRLog.d(TAG, "GooglePlaySubscriptionProvider: getActiveProduct: activePurchase=" + activePurchase);

        if (activePurchase != null && mSubscriptionProducts != null) {
            for (InAppProduct product : mSubscriptionProducts) {
                String skuOfActivePurchase = activePurchase.getSkus().get(0);
                if (skuOfActivePurchase.equals(product.getProductId())) {
                    return product;
                }
            }

            MPRLog.d(TAG, "GooglePlaySubscriptionProvider: getActiveProduct: couldn't identify product based on SKU");
        } else {
            MPRLog.d(TAG, "GooglePlaySubscriptionProvider: getActiveProduct: no active purchase or subscription products");
        }
        return null;
    }

    /**
     * Sets the list of price objects corresponding with the {@link #setInAppProducts(List)}
     * and updates the products' details from it.
     *
     * @param skuDetailsList list of SKU detail objects for all possible billable items
     */
    public void setSkuDetails(List<SkuDetails> skuDetailsList) {
        MPRLog.d(TAG, "setSkuDetails() called with: skuDetailsList = [" + skuDetailsList + "]");

        mSkuDetailsList = skuDetailsList;

        // update product content info from SKUs query result
        updateProductDetailsFromSkuList();

    }

    /**
     * Updates content information about products in {@link #mSubscriptionProducts} from the billing SKUs details
     * queried from Google Play, which exist in {@link #mSkuDetailsList}.<br>
     * This is expected to be called after a valid query of SKU information.
     */
    private void updateProductDetailsFromSkuList() {

        for (InAppProductContainer product : mSubscriptionProducts) {
            MPRLog.d(TAG, "GooglePlaySubscriptionProvider: updateProductDetailsFromSkuList: updating product id: " + product.getProductId());

            SkuDetails sku = getSkuDetailsForProduct(product);

            if (sku == null) {
                MPRLog.e(TAG, "updateProductDetailsFromSkuList: couldn't find SKU details for product id " + product.getProductId());
                continue;
            }

            PeriodInfo makePeriodInfoThings;

            if (product.getProductType() == InAppProduct.ProductType.SUBS) {
                makePeriodInfoThings = SubscriptionStringUtils.parseISO8601Period(sku.getSubscriptionPeriod());
            } else if (product.getProductType() == InAppProduct.ProductType.IN_APP) {
                makePeriodInfoThings = new PeriodInfo(product.getCustomExpiry() == 0 ?
                        PeriodInfo.QuantifierType.LIFETIME : PeriodInfo.QuantifierType.CUSTOM_EXPIRY_DATE, 0);
            } else {
                makePeriodInfoThings = null;
            }

            product.setSubscriptionPeriodInfo(makePeriodInfoThings);

            if (product.getProductType() == InAppProduct.ProductType.SUBS) {
                String trialPeriodStandard = sku.getFreeTrialPeriod();

                if (trialPeriodStandard.equals("")) {
                    product.setHasTrial(false);
                } else {
                    product.setHasTrial(true);
                    product.setTrialDays(SubscriptionStringUtils.parseISO8601Period(trialPeriodStandard).daysCount());
                }
            }

            boolean hasIntro = sku.getIntroductoryPriceAmountMicros() != 0;
            product.setHasIntroPrice(hasIntro);

            MPRLog.d(TAG, "GooglePlaySubscriptionProvider: updateProductDetailsFromSkuList: updated product: " + product.toString());
        }
    }

    /**
     * Return the SKU details list.
     * Note: it must be called after successful query through {@link #setSkuDetails(List)}.
     *
     * @return SKU details list or null if {@link #setSkuDetails(List)} was not called before or failed.
     */
    @Nullable
    public List<SkuDetails> getSkuDetails() {
        return mSkuDetailsList;
    }

    /**
     * Gets a product from its assigned billing SKU.
     *
     * @param sku SKU identifier
     * @return {@link com.renlatec.common.subscription.model.InAppProduct} object or null if no such product with given SKU for this provider.
     */
    public InAppProduct getProductFromSku(String sku) {
        return getInternalProductFromSku(sku);
    }

    /**
     * Gets a list of {@link InAppProduct} by a list of SKUs.
     * SKUs for which no product is associated appear as null in the resulting list.
     *
     * @param skuList List of SKU IDs
     * @return List of {@link InAppProduct}
     */
    public List<InAppProduct> getProductsFromSkuList(List<String> skuList) {
        List<InAppProduct> productList = new ArrayList<>();

        for (String sku : skuList) {
            productList.add(getProductFromSku(sku));
        }

        return productList;
    }

    /**
     * Gets a monthly price for an in-app item.
     *
     * @param product the product that we want
     * @param isIntro whether to use the introductory price or the regular price
     * @return the monthly price if this product in its specified currency */
    public String getDisplayPriceForProduct(InAppProduct product, boolean isIntro, final boolean shouldShowPricePerMonth, boolean includeCurrencySymbol) {
        return getDisplayPriceForProduct(product, isIntro, shouldShowPricePerMonth, 1, includeCurrencySymbol);
    }

    /**
     * Gets a monthly price for an in-app item.
     *
     * @param product the product that we want
     * @param isIntro whether to use the introductory price or the regular price
     * @param isMonthly whether to compute the price per month
     * @param numOfMonths number of months to multiply the monthly price by
     * @return the monthly price if this product in its specified currency */
    public String getDisplayPriceForProduct(InAppProduct product, boolean isIntro, final boolean isMonthly, int numOfMonths, boolean includeCurrencySymbol) {
        MPRLog.d(TAG, "getDisplayPriceForProduct() called with: product = [" + product + "], introPrice = [" + isIntro + "], monthly = [" + isMonthly + "], numOfMonths = [" + numOfMonths + "], addCurrency = [" + includeCurrencySymbol + "]");

        long costInMicros = getPriceForProductInMicros(product, isIntro, isMonthly, numOfMonths);

        double cost = costInMicros / 1_000_000.0;
        MPRLog.d(TAG, "GooglePlaySubscriptionProvider: getMonthlyPriceForProduct: displayPrice=" + cost );

        SkuDetails info = getSkuDetailsForProduct(product);
        if (info == null) return "";

        String billingSymbol = "";

        if (includeCurrencySymbol ) {
            billingSymbol = getCurrencySymbolForProduct(product);
        }

        String costFinal = String.format("%s%.2f", billingSymbol, cost);

        MPRLog.d(TAG, "getMonthlyPriceForProduct():  returned: " + costFinal);
        return costFinal;
    }

    public String getCurrencySymbolForProduct(InAppProduct product) {
        SkuDetails info = getSkuDetailsForProduct(product);
        if (info == null) return "";

        Currency currency = Currency.getInstance(info.getPriceCurrencyCode());
        return currency.getSymbol();
    }

    /**
     * Show Google Play screen for managing the current active subscription.
     *
     * @param context context to start an activity from
     */
    public void showGooglePlayManageSubscription(Context context) {

        MPRLog.d(TAG, "showGooglePlayManageSubscription() called");

        Purchase subscription = getActivePurchase();

        if (subscription == null) {
            MPRLog.w(TAG, "GooglePlaySubscriptionProvider: showGooglePlayManageSubscription: called when there is no active purchase");
            return;
        }

        String subscriptionSku = subscription.getSkus().get(0);
        String packageName = AppContext.get().getPackageName();

        String url = String.format(MANAGE_SUBSCRIPTION_SPECIFIC_SKU_URL, subscriptionSku, packageName);

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            MPRLog.e(TAG, "GooglePlaySubscriptionProvider: showGooglePlayManageSubscription: activity not found");
            e.printStackTrace();
        }
    }

    /**
     * Return the price in micros for a given {@link InAppProduct} instance.
     *
     * @param product target product
     * @param isIntro if true, returns intro price
     * @param isMonthly if true, returns monthly price
     * @param numOfMonths number of months to multiply the monthly price by, ignored if isMonthly is false
     *                    or the period is neither monthly nor yearly
     * @return price (in latest currency for this product) in micros.
     */
    private long getPriceForProductInMicros(final InAppProduct product, boolean isIntro, final boolean isMonthly, int numOfMonths) {
        SkuDetails info = getSkuDetailsForProduct(product);
        if (info == null) return 0;

        long costInMicros = isIntro ? info.getIntroductoryPriceAmountMicros() : info.getPriceAmountMicros();

        MPRLog.d(TAG, "GooglePlaySubscriptionProvider: getMonthlyPriceForProduct: priceAmountMicros=" + costInMicros);

        if (isMonthly) {

            PeriodInfo quantityInfo;

            if (isIntro) {
                String introQuantifier = info.getIntroductoryPricePeriod();
                quantityInfo = SubscriptionStringUtils.parseISO8601Period(introQuantifier);
            } else {
                quantityInfo = product.getSubscriptionPeriodInfo();
            }

            switch (quantityInfo.quantifierType) {
                case MONTH:
                    costInMicros = costInMicros / quantityInfo.numOfQuantifiers;
                    break;
                case YEAR:
                    costInMicros = costInMicros / (quantityInfo.numOfQuantifiers * 12);
                    break;
                default:
                    return costInMicros;
            }

            costInMicros *= numOfMonths;
        }
        return costInMicros;
    }

    /**
     * Gets the displayed local price string for the given product.
     * @param product In-app product
     * @param introPrice If true, returns the introductory price (if such exists). Otherwise, returns the regular price
     * @return local currency price for the product
     */
    public String getPriceForProduct(InAppProduct product, boolean introPrice) {
        MPRLog.d(TAG, "getPriceForProduct() called with: product = [" + product + "], introPrice = [" + introPrice + "]");

        SkuDetails sku = getSkuDetailsForProduct(product);

        if (sku == null) {
            MPRLog.e(TAG, "getPriceForProduct: Could not find product with sku " + product.getProductId() + " in queried product details");
            return "";
        }

        return introPrice ? sku.getIntroductoryPrice() : sku.getPrice();
    }

    public int getSavingPercentForProduct(InAppProduct thisProduct, @Nullable InAppProduct otherProduct, boolean intro) {
        //by default, we calculate the savings assuming the user has an existing monthly subscription
        InAppProduct comparedProduct;

        if (otherProduct == null) {
            comparedProduct = mBaseMonthlyProduct;
        } else {
            comparedProduct = otherProduct;
        }

        long productMonthlyPrice = getPriceForProductInMicros(thisProduct, intro, true, 1);
        long baseMonthlyPrice = getPriceForProductInMicros(comparedProduct, false, true, 1);

        int percentRatio = (int) ((double) productMonthlyPrice / baseMonthlyPrice * 100);
        int savePercentNumber = 100 - percentRatio;

        MPRLog.d(TAG, ": getSavingPercentForProduct: productMonthlyPrice=" + productMonthlyPrice + " baseMonthlyPrice=" + baseMonthlyPrice + " percentRatio=" + percentRatio + " savingPercent=" + savePercentNumber);

        return savePercentNumber;
    }

    public boolean isGooglePlaySubscribedCacheOn() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_GOOGLE_PLAY_SUBSCRIBED_CACHE, false);
    }

    public void setGooglePlaySubscribedCache(boolean isSubscribed) {
        MPRLog.d(TAG, "setGooglePlaySubscribedCache() called with: value = [" + isSubscribed + "]");
        mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE)
                .edit().putBoolean(KEY_GOOGLE_PLAY_SUBSCRIBED_CACHE, isSubscribed).commit();
    }

    /**
     * Gets the product from its Google Play SKU identifier.
     *
     * @param sku product SKU string
     * @return Product which is assigned for the given SKU, or null if none.
     */
    @Nullable
    private InAppProductContainer getInternalProductFromSku(String sku) {
        for (InAppProductContainer product : mSubscriptionProducts) {
            if (product.getProductId().equals(sku)) return product;
        }

        return null;
    }

    @Nullable
    public SkuDetails getSkuDetailsForProduct(InAppProduct product) {

        if (mSkuDetailsList == null) {
            throw new IllegalStateException("This must be called after a successful product query!");
        }

        SkuDetails skuDetails = null;
        Iterator<SkuDetails> skuDetailsIt = mSkuDetailsList.iterator();
        while (skuDetailsIt.hasNext()) {
            SkuDetails curSku = skuDetailsIt.next();
            if (curSku.getSku().equals(product.getProductId())) {
                skuDetails = curSku;
            }
        }

        return skuDetails;
    }

    @BillingFlowParams.ProrationMode
    public int getProrationModeForSubscriptionChange(InAppProduct newProduct, InAppProduct oldProduct) {
        MPRLog.d(TAG, "getProrationModeForSubscriptionChange() called with: newProduct = [" + newProduct + "], oldProduct = [" + oldProduct + "]");

        long newSubscriptionTime = getSubscriptionTime(newProduct);
        long oldSubscriptionTime = getSubscriptionTime(oldProduct);

        int newPlanValue = newProduct.getPlan().getPlanValue();
        int oldPlanValue = oldProduct.getPlan().getPlanValue();

        MPRLog.d(TAG, "GooglePlaySubscriptionProvider: getProrationModeForSubscriptionChange: newSubscriptionTime=" + newSubscriptionTime + " oldSubscriptionTime=" + oldSubscriptionTime + " newPlanValue=" + newPlanValue + " oldPlanValue=" + oldPlanValue);

        int prorationMode;
        if (newSubscriptionTime >= oldSubscriptionTime && newPlanValue >= oldPlanValue) {
            prorationMode = BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE;
        } else if (newSubscriptionTime < oldSubscriptionTime && newPlanValue > oldPlanValue) {
            prorationMode = BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION;
        } else {
            prorationMode = BillingFlowParams.ProrationMode.DEFERRED;
        }

        MPRLog.d(TAG, "GooglePlaySubscriptionProvider: getProrationModeForSubscriptionChange: prorationMode=" + prorationMode);
        return prorationMode;
    }

    /**
     * Notify that a recent purchase flow result was a success.
     */
    public void onPurchaseFlowSuccessful() {
        MPRLog.d(TAG, "onPurchaseFlowSuccessful() called");

        mPurchaseFlowSuccessfulSubject.onNext(true);
    }

    /**
     * Return observable on whether a recent purchase flow was successful.
     * The observable does NOT provide full information on the purchase itself, but rather whether or not a purchase
     * flow was successful and finished successfully (updated purchases will still be provided when ready by {@link #setActivePurchase}).
     */
    public Observable<Boolean> getPurchaseFlowSuccessfulObservable() {
        return mPurchaseFlowSuccessfulSubject;
    }
}
