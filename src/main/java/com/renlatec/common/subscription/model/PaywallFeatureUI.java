package com.renlatec.common.subscription.model;

/**
 * One feature row on a paywall tab.
 */
public class PaywallFeatureUI {
  private final String mTitle;
  private final String mDescription;

  public PaywallFeatureUI(String title, String description) {
    mTitle = title;
    mDescription = description;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getDescription() {
    return mDescription;
  }

  @Override
  public String toString() {
    return "PaywallFeatureUI{title='" + mTitle + "', description='" + mDescription + "'}";
  }
}
