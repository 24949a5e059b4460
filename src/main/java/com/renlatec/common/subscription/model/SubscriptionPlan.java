/*
 * Describes one subscription tier: feature limits stored as strings, a title resolved from a
 * dynamic-string ID, its base recurring product and a rank. Gson fills the plain fields. id and
 * title are transient: id is set from the plans map key, and title is built when dynamic strings
 * are applied.
 */
package com.renlatec.common.subscription.model;

import com.renlatec.common.config.DynamicStrings;
import com.renlatec.common.config.DynamicStringsContainer;
import com.renlatec.common.resource.StringModel;

import java.util.HashMap;

public class SubscriptionPlan extends DynamicStringsContainer {

  public static final String PLAN_ID_PREMIUM = "premium";
  public static final String PLAN_ID_UNLIMITED = "unlimited";
  private HashMap<String, String> features; // plan features, used for dynamic access to plan limits
  private transient String id;

  private transient StringModel title; // The translated title of the plan
  private String titleStringId;
  private String planBaseMonthlyProduct; // The primary recurring product in Play Console
  private int planValue; // The rank of one plan segment to another for upgrade and downgrade purposes

  @Override public String toString() {
    return "SubscriptionPlan{" +
        "features=" + features +
        ", titleStringId='" + titleStringId + '\'' +
        ", planBaseMonthlyProduct='" + planBaseMonthlyProduct + '\'' +
        ", planValue=" + planValue +
        ", id='" + id + '\'' +
        ", title=" + title +
        '}';
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public boolean getFeatureBoolean(String featureName) {
    // Only a value equal to true, ignoring case, gives true. A missing key or any other text, such
    // as yes, gives false.
    String constraint = features.get(featureName);
    if (constraint != null) {
      return Boolean.parseBoolean(constraint);
    } else {
      return false;
    }
  }

  public int getFeatureInt(String featureName, int defaultValue) {
    String constraint = features.get(featureName);
    if (constraint != null) {
      // A non-numeric value such as 10.5 throws NumberFormatException; only a missing key falls
      // back to defaultValue.
      return Integer.parseInt(constraint);
    } else {
      return defaultValue;
    }
  }

  public String getFeatureString(String featureName, String defaultValue) {
    String constraint = features.get(featureName);
    if (constraint != null) {
      return constraint;
    } else {
      return defaultValue;
    }
  }

  public StringModel getTitle() {
    return title;
  }

  public String getPlanBaseMonthlyProduct() {
    return planBaseMonthlyProduct;
  }

  public int getPlanValue () { return planValue; }

  @Override protected void resolveDynamicStrings(DynamicStrings dynamicStrings) {
    title = new StringModel(titleStringId, dynamicStrings);
  }
}
