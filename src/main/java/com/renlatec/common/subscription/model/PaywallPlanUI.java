package com.renlatec.common.subscription.model;

import com.renlatec.common.ui.adapters.RenlaTecPaywallProductRadioAdapter;

import java.util.List;

/**
 * One plan tab of the paywall: its tab view id and text, animation, features and products.
 */
public class PaywallPlanUI {
  public SubscriptionPlan subscriptionPlan;
  public int id;
  public String tabText;
  public String lottieFileName;
  public List<PaywallFeatureUI> featureList;
  public List<RenlaTecPaywallProductRadioAdapter.ProductItem> productList;

  @Override
  public String toString() {
    return "PaywallPlanUI{plan=" + (subscriptionPlan != null ? subscriptionPlan.getId() : null)
        + ", id=" + id + ", tabText='" + tabText + "', lottie='" + lottieFileName
        + "', features=" + featureList + ", products=" + productList + '}';
  }
}
