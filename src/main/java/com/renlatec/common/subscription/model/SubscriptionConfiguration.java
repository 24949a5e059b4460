/*
 * Maps the subscription JSON onto products, paywalls, plans and plan IDs with Gson, then resolves
 * translated strings and links each product to its plan. fromConfig sets the order: parse, apply
 * dynamic strings to products and plans, then stamp plan IDs and build product containers.
 * productContainers is transient, so Gson skips it and getProducts returns null on any object not
 * passed through initializeFromConfig.
 */
package com.renlatec.common.subscription.model;

import com.google.gson.Gson;
import com.renlatec.common.config.DynamicStrings;
import com.renlatec.common.config.DynamicStringsContainer;
import com.renlatec.common.util.log.MPRLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Class for the configuration object saved in json
public class SubscriptionConfiguration extends DynamicStringsContainer {

  private static final String TAG = "SubscriptionConfiguration";
  private List<InAppProductConfig> products;
  private transient List<InAppProductContainer> productContainers; // The list of product with containers
  private HashMap<String, PaywallConfig> paywalls;
  private String baseMonthlyProduct;
  /**
   * Stays empty when the JSON has no such key, because Gson keeps field initializers for a class
   * with a no-argument constructor.
   */
  private String remoteInAppProductsVersion = "";
  private String defaultPlanId;
  private String redeemCodePlanId;
  private String debugPlanId;
  private HashMap<String, SubscriptionPlan> plans;

  /**
   * Creates Subscription Configuration object from the configuration json string
   * @param configJson the configuration json
   * @param dynamicStrings the dynamic strings json
   */
  public static SubscriptionConfiguration fromConfig(String configJson, String dynamicStrings) {
    // Gson returns null for null or empty input, and the next line then throws
    // NullPointerException.
    SubscriptionConfiguration subscriptionConfiguration = new Gson().fromJson(configJson, SubscriptionConfiguration.class);
    subscriptionConfiguration.applyDynamicStrings(new DynamicStrings(dynamicStrings));
    subscriptionConfiguration.initializeFromConfig();
    return subscriptionConfiguration;
  }

  /**
   * Returns null for an ID missing from the plans map, which also covers the default, redeem-code
   * and debug lookups below.
   */
  public SubscriptionPlan getPlan(String planId) {
    return plans.get(planId);
  }

  public List<InAppProductContainer> getProducts() {
    return productContainers;
  }

  public PaywallConfig getPaywall(String paywallId) {
    return paywalls.get(paywallId);
  }

  public String getBaseMonthlyProduct() {
    return baseMonthlyProduct;
  }

  public SubscriptionPlan getDefaultPlan() {
    return getPlan(defaultPlanId);
  }

  public SubscriptionPlan getRedeemCodePlan() {
    return getPlan(redeemCodePlanId);
  }

  public SubscriptionPlan getDebugPlan() {
    return getPlan(debugPlanId);
  }

  public String getRemoteInAppProductsVersion() {
    return remoteInAppProductsVersion;
  }

  public void debugLog() {
    MPRLog.d(TAG, "debugLog() called");
    for (InAppProductConfig product : products) {
      MPRLog.d(TAG, "SubscriptionConfiguration: debugLog: product: " + product);
    }
    MPRLog.d(TAG, "SubscriptionConfiguration: debugLog: paywalls: " + paywalls);
    MPRLog.d(TAG, "SubscriptionConfiguration: debugLog: baseMonthlyProduct: " + baseMonthlyProduct);
    MPRLog.d(TAG, "SubscriptionConfiguration: debugLog: remoteInAppProductsVersion: " + remoteInAppProductsVersion);
    MPRLog.d(TAG, "SubscriptionConfiguration: debugLog: defaultPlanId: " + defaultPlanId);
    MPRLog.d(TAG, "SubscriptionConfiguration: debugLog: redeemCodePlanId: " + redeemCodePlanId);
    MPRLog.d(TAG, "SubscriptionConfiguration: debugLog: debugPlanId: " + debugPlanId);
  }

  @Override protected void resolveDynamicStrings(DynamicStrings dynamicStrings) {
    for (InAppProductConfig product : products) {
      product.applyDynamicStrings(dynamicStrings);
    }

    for (SubscriptionPlan plan : plans.values()) {
      plan.applyDynamicStrings(dynamicStrings);
    }
  }

  /** We need to load the plans into the containers */
  public void initializeFromConfig() {
    // Plan IDs are the map keys rather than JSON fields, so each plan is stamped with its key. For
    // example, plans keyed premium and unlimited get those IDs.
    for (String planId : plans.keySet()) {
      SubscriptionPlan plan = plans.get(planId);
      plan.setId(planId);
    }

    productContainers = new ArrayList<>();
    for (InAppProductConfig productConfig : products) {
      InAppProductContainer container = new InAppProductContainer(productConfig);
      // A product whose planId has no matching plan gets a null plan. Containers keep the product
      // order from the JSON.
      SubscriptionPlan containerPlan = plans.get(productConfig.planId);
      container.setPlan(containerPlan);
      productContainers.add(container);
    }
  }
}
