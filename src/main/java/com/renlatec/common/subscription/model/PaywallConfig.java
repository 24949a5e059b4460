/*
 * Holds one paywall's settings as Gson reads them from the subscription JSON, stored by paywall ID
 * in SubscriptionConfiguration. The getters expose product IDs, plan IDs, trial length and the
 * preselected plan, and toString feeds the configuration's debug log.
 */
package com.renlatec.common.subscription.model;

import java.util.List;

public class PaywallConfig {

  private List<String> productIds;
  private List<String> planIds;
  private int trialDays;
  private String selectedPlan;

  @Override
  public String toString() {
    return "PaywallConfig{" +
        "productIds=" + productIds +
        ", planIds=" + planIds +
        ", trialDays=" + trialDays +
        ", selectedPlan='" + selectedPlan + '\'' +
        '}';
  }

  public List<String> getProductIds() {
    return productIds;
  }

  public List<String> getPlanIds() {
    return planIds;
  }

  public int getTrialDays() {
    return trialDays;
  }

  public String getSelectedPlan() {
    return selectedPlan;
  }
}
