/*
 * Wires the subscription system together at startup. It parses the subscription configuration,
 * hands plans and products to the provider singletons, registers those providers with the manager
 * and installs dialog factories. The configuration is parsed once immediately, then again each
 * time ConfigurationManager reports a load, reusing the JSON strings first passed in. setUserID
 * ties partner codes and receipts to the user and, when given an API key, starts RevenueCat and
 * forwards successful Play purchases to it. The legal-page helpers open a web view with URLs
 * stored during setup, so setupSubscription has to run first.
 */
package com.renlatec.common.subscription.model;

import android.content.Intent;
import android.text.TextUtils;

import com.renlatec.common.R;
import com.renlatec.common.analytics.providers.AppsFlyerAnalyticsProvider;
import com.renlatec.common.config.ConfigurationManager;
import com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider;
import com.renlatec.common.subscription.google.RevenueCatHelper;
import com.renlatec.common.subscription.prefs.SubscriptionPrefs;
import com.renlatec.common.subscription.ui.RenlaTecChangePlanFragment;
import com.renlatec.common.subscription.ui.RenlaTecFeatureLimitDialog;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionGlobalDialogs;
import com.renlatec.common.ui.views.RenlaTecWebviewActivity;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;

public class RenlaTecSubscriptionSetup{

  //change the below date as needed
  private final static String RENLATEC_PAYWALL_VERSION = "22.11.2020";

  private static final String TAG = "RenlaTecSubscriptionSetup";

  /**
   * Null until setupSubscription runs, then replaced by a new object on every configuration load.
   */
  private static SubscriptionConfiguration sRenlaTecSubscriptionConfiguration;

  private static String mTermsAndConditionsUrl;
  private static String mPrivacyPolicyUrl;

  /**
   * @param configJson the config JSON used for loading up the subscriptions
   * @param dynamicStringsJson the configs dynamic strings
   */
  public static void setupSubscription(String configJson, String dynamicStringsJson, String termsAndConditionsUrl
  , String privacyPolicyUrl) {

    MPRLog.d(TAG, "setupSubscription() called");
    RenlaTecSubscriptionSetup.mTermsAndConditionsUrl = termsAndConditionsUrl;
    RenlaTecSubscriptionSetup.mPrivacyPolicyUrl = privacyPolicyUrl;
    // Loading first means the provider singletons already hold their plans and products when they
    // are registered below.
    loadSubscriptionConfiguration(configJson, dynamicStringsJson);
    // Subscribes on each call, so calling setupSubscription more than once also reloads more than
    // once per configuration load and registers every provider again.
    ConfigurationManager.instance().getConfigurationLoadedObservable()
        .subscribe(ignored->{
          // Reload the subscription configuration whenever the configuration is loaded
          loadSubscriptionConfiguration(configJson, dynamicStringsJson);
        });

    // Registration order decides which subscribed provider the manager reports: Google Play first,
    // then debug, then partner codes.
    RenlaTecSubscriptionManager.instance().addSubscriptionProvider(GooglePlaySubscriptionProvider.instance());
    RenlaTecSubscriptionManager.instance().addSubscriptionProvider(DebugSubscriptionProvider.instance());
    RenlaTecSubscriptionManager.instance().addSubscriptionProvider(GeneralPartnerSubscriptionProvider.instance());
    RenlaTecSubscriptionGlobalDialogs.setFeatureLimitFactory((bundle)-> new RenlaTecFeatureLimitDialog(bundle));
    RenlaTecSubscriptionGlobalDialogs.setChangePlanFactory((bundle)-> new RenlaTecChangePlanFragment());

    SubscriptionPrefs.instance().updatePaywallVersion(RENLATEC_PAYWALL_VERSION);
  }

  /**
   * This method is responsible for loading the paywall from configuration and resolving and
   * applying the dynamic strings.
   */
  private static void loadSubscriptionConfiguration(String configJson, String dynamicStringsJson) {
    MPRLog.d(TAG, "loadSubscriptionConfiguration() called");
    loadChosenSubscriptionConfiguration(configJson, dynamicStringsJson);
  }

  private static void loadChosenSubscriptionConfiguration(String configJson, String dynamicStringsJson) {
    MPRLog.d(TAG, "loadSubscriptionConfiguration() called with: configJson = [" + configJson + "], dynamicStringsJson = [" + dynamicStringsJson + "]");
    sRenlaTecSubscriptionConfiguration = SubscriptionConfiguration.fromConfig(configJson, dynamicStringsJson);
    // Plans are looked up by the IDs in the JSON, so an ID with no entry in the plans map hands a
    // null plan to the manager or provider.
    RenlaTecSubscriptionManager.instance().setDefaultPlan(sRenlaTecSubscriptionConfiguration.getDefaultPlan());
    GooglePlaySubscriptionProvider.instance().setInAppProducts(sRenlaTecSubscriptionConfiguration.getProducts());
    GooglePlaySubscriptionProvider.instance().setBaseMonthlyProduct(sRenlaTecSubscriptionConfiguration.getBaseMonthlyProduct());
    GeneralPartnerSubscriptionProvider.instance().setPlan(sRenlaTecSubscriptionConfiguration.getRedeemCodePlan());
    DebugSubscriptionProvider.instance().setPlan(sRenlaTecSubscriptionConfiguration.getDebugPlan());
    SubscriptionPrefs.instance().updateRemoteProductsVersion(sRenlaTecSubscriptionConfiguration.getRemoteInAppProductsVersion());

    sRenlaTecSubscriptionConfiguration.debugLog();
  }

  public static void setUserID(String userId, String revenueCatApiKey) {
    GeneralPartnerSubscriptionProvider.instance().setUsername(userId);
    RenlaTecReceiptsHandler.INSTANCE.setUserId(userId);

    // RevenueCat starts only for a non-empty key. Each such call adds one more purchase
    // subscription, so repeated calls forward each successful purchase more than once.
    if (!TextUtils.isEmpty(revenueCatApiKey)) {
      RevenueCatHelper.INSTANCE.init(revenueCatApiKey, userId,
          AppsFlyerAnalyticsProvider.instance().getAppsFlyerUID());
      GooglePlaySubscriptionProvider
          .instance()
          .getPurchaseFlowSuccessfulObservable()
          .subscribe((ignored) -> RevenueCatHelper.INSTANCE.onSuccessfulPurchase());
    }
  }

  public static void addPartnerSettings(String partnerCode, PartnerSettings partnerSettings) {
    GeneralPartnerSubscriptionProvider.instance().addPartnerSettings(partnerCode, partnerSettings);
  }

  public static void showTermsAndConditionsScreen() {
    Intent intent = new Intent(AppContext.get(), RenlaTecWebviewActivity.class);
    // Started from the application context, so it needs a task of its own.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("toolbar_title",
        AppContext.get().getString(R.string.renlatec_terms_and_conditions));
    // Null if setupSubscription has not run yet.
    intent.putExtra("webview_url", mTermsAndConditionsUrl);
    AppContext.get().startActivity(intent);
  }

  public static void showPrivacyPolicyScreen() {
    Intent intent = new Intent(AppContext.get(), RenlaTecWebviewActivity.class);
    // Started from the application context, so it needs a task of its own.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("toolbar_title",
        AppContext.get().getString(R.string.renlatec_privacy_policy));
    intent.putExtra("webview_url", mPrivacyPolicyUrl);
    AppContext.get().startActivity(intent);
  }

  /**
   * A reload replaces this object with a new one, so a reference kept across a configuration load
   * goes stale.
   */
  public static SubscriptionConfiguration getSubscriptionConfig() {
    return sRenlaTecSubscriptionConfiguration;
  }

}
