package com.renlatec.common.subscription.model;

import android.text.format.DateFormat;

import com.renlatec.common.resource.StringModel;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Abstract class defining the contract for subscriptions.
 * The subscription manager queries the providers for subscription status and details.
 * Once added to the subscription manager, the manager can query if you are subscribed (and with
 * what plan) and is notified through an OnProviderUpdatedListener on update.
 */
public abstract class SubscriptionProvider {

  private final static String TAG = "SubscriptionProvider";

  /**
   * Listeners are never removed and are called in the order they were added.
   */
  private List<OnProviderUpdatedListener> mListeners = new ArrayList<>();

  public interface OnProviderUpdatedListener {
    void onUpdated();
  }

  public void addUpdatedListener(OnProviderUpdatedListener listener) {
    mListeners.add(listener);
  }

  /**
   * Subclasses call this after their state has changed. The manager's listener re-reads
   * isSubscribed on every provider, so the new state must already be visible here.
   */
  protected void onUpdated() {
    MPRLog.d(TAG, "onUpdated() called");
    for (OnProviderUpdatedListener listener : mListeners) {
      listener.onUpdated();
    }
  }

  /** Returns true if currently attempting to verify the purchase */
  public abstract boolean isValidating();
  /** Is currently subscribed with this provider */
  public abstract boolean isSubscribed();
  /** Formatted for display - expiry date of the subscription */
  public abstract String getExpiryDate();
  /** Formatted for display - date when the subscription went into effect */
  public abstract String getActivationDate();
  /** Formatted for display - email of the account under which the purchase was made */
  public abstract String getAccountEmail();

  /** Formatted for display - Play Store, Redeem Code etc. */
  public abstract StringModel getProviderDescription();
  /** Formatted for display - Premium, Premium+ or Unlimited subscription name */
  public abstract StringModel getSubscriptionPlanName();
  /** the subscription plan for this provider */
  public abstract SubscriptionPlan getPlan();

  /** Formatted for display - Downgrade available at - The subscription plan to switch */
  public abstract StringModel getDeferredPlanName();

  // Formats a millisecond timestamp as a medium date for display
  protected String formatLongToDate(long input) {
    // Input is epoch milliseconds. For example, 86400000 is one day after the epoch. The output
    // follows the device locale's medium date format.
    Date date = new Date(input);
    return DateFormat.getMediumDateFormat(AppContext.get()).format(date);
  }
}
