/*
 * Keeps one process-wide instance that answers subscription questions by asking its registered
 * providers in order, falling back to a provider that reports nothing. Each added provider gets a
 * listener. On every update from that provider, the listener pushes the combined subscribed flag
 * into a LiveData and refreshes analytics properties for subscription and partner codes. The
 * fallback provider returns whatever plan was last given to setDefaultPlan, which is null until
 * that call.
 */
package com.renlatec.common.subscription.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.util.AnalyticsConstants;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.subscription.utils.SubscriptionAnalyticsUtils;
import com.renlatec.common.util.log.MPRLog;

import java.util.ArrayList;

public class RenlaTecSubscriptionManager {

  private static final String TAG = "RenlaTecSubscriptionMa";

  private static RenlaTecSubscriptionManager sInstance;

  private MutableLiveData<Boolean> mIsSubscribed = new MutableLiveData<>();

  /**
   * Used when no registered provider is subscribed. Every query returns false or empty text,
   * except the deferred plan name, which is null rather than an empty StringModel.
   */
  private SubscriptionProvider mEmptyProvider = new SubscriptionProvider() {
    @Override public boolean isValidating() {
      return false;
    }

    @Override public boolean isSubscribed() {
      return false;
    }

    @Override public String getExpiryDate() {
      return "";
    }

    @Override public String getActivationDate() {
      return "";
    }

    @Override public String getAccountEmail() {
      return "";
    }

    @Override public StringModel getProviderDescription() {
      return new StringModel("");
    }

    @Override public StringModel getSubscriptionPlanName() {
      return new StringModel("");
    }

    @Override public SubscriptionPlan getPlan() {
      return mDefaultPlan;
    }

    @Override public StringModel getDeferredPlanName() {
      return null;
    }
  };

  private ArrayList<SubscriptionProvider> mSubscriptionProviders = new ArrayList<>();

  private SubscriptionPlan mDefaultPlan;

  public static synchronized RenlaTecSubscriptionManager instance() {
    if (sInstance == null) {
      sInstance = new RenlaTecSubscriptionManager();
    }
    return sInstance;
  }

  public void addSubscriptionProvider(SubscriptionProvider provider) {
    mSubscriptionProviders.add(provider);
    // A new listener is created on each call, so adding the same provider twice lists it twice and
    // sends the analytics properties twice on each of its updates.
    provider.addUpdatedListener(new SubscriptionProvider.OnProviderUpdatedListener() {
      @Override public void onUpdated(){
        RenlaTecSubscriptionManager.this.updateSubscribedStatus();
        AnalyticsManager.getInstance().setProperty(AnalyticsConstants.IS_SUBSCRIBED,
            String.valueOf(RenlaTecSubscriptionManager.this.isSubscribed()));

        String partnerNamePreviousPurchases = GeneralPartnerSubscriptionProvider.instance().getPartnerName();
        boolean partnerCodeValid = GeneralPartnerSubscriptionProvider.instance().isSubscribed();
        // PARTNER holds the name only while the partner code is subscribed, while
        // LAST_PARTNER_PURCHASE keeps the name after it lapses. For example, with partner name P
        // and an expired code, PARTNER becomes an empty string and LAST_PARTNER_PURCHASE becomes
        // P.
        String partnerNameCurrentSub = partnerNamePreviousPurchases != null && partnerCodeValid
                ? partnerNamePreviousPurchases : "";
        AnalyticsManager.getInstance().setProperty(SubscriptionAnalyticsUtils.PARTNER,
                partnerNameCurrentSub);
        partnerNamePreviousPurchases = partnerNamePreviousPurchases == null ? "" : partnerNamePreviousPurchases;
        AnalyticsManager.getInstance().setProperty(SubscriptionAnalyticsUtils.LAST_PARTNER_PURCHASE,
                partnerNamePreviousPurchases);
      }
    });
  }

  public boolean isSubscribed() {
    return getCurrentSubscriptionProvider().isSubscribed();
  }

  public SubscriptionPlan getCurrentPlan() {
    SubscriptionProvider provider = getCurrentSubscriptionProvider();
    SubscriptionPlan plan = provider.getPlan();
    MPRLog.d(TAG, "RenlaTecSubscriptionManager: getCurrentPlan: provider="+provider +" plan="+plan);
    return plan;
  }

  public LiveData<Boolean> getSubscribedState() {
    // Recomputes before returning, so a new observer gets the current state even if no provider
    // has updated yet.
    updateSubscribedStatus();
    return mIsSubscribed;
  }

  public SubscriptionProvider getCurrentSubscriptionProvider() {
    // Returns the first subscribed provider in the order the providers were added, so an earlier
    // provider wins when several are subscribed. With none subscribed, the empty fallback is
    // returned.
    for (SubscriptionProvider provider : mSubscriptionProviders) {
      if (provider.isSubscribed()) {
        return provider;
      }
    }
    return mEmptyProvider;
  }

  public void setDefaultPlan(SubscriptionPlan plan) {
    MPRLog.d(TAG, "setDefaultPlan() called with: plan = [" + plan + "]");
    mDefaultPlan = plan;
  }

  private RenlaTecSubscriptionManager() {}

  private void updateSubscribedStatus() {
    // LiveData.setValue must run on the main thread, so provider updates and getSubscribedState
    // calls are expected to happen there.
    mIsSubscribed.setValue(isSubscribed());
  }
}
