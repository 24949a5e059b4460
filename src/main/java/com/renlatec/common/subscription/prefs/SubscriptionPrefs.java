/*
 * Process-wide holder of subscription settings, all backed by one RxSharedPreferences store, each
 * exposed as a typed Preference with a default value. Callers read and write the public fields
 * directly and reach the single instance through the synchronized instance() accessor. Paywall
 * re-display works through PREF_PAYWALL_WAS_SHOWN: triggerPaywall clears it directly. The version
 * update methods also clear it when a previously stored version is replaced by a different one.
 */
package com.renlatec.common.subscription.prefs;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.google.gson.Gson;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.renlatec.common.subscription.network.model.GeneralPartnerUserDetails;
import com.renlatec.common.subscription.network.responses.PaywallPromotionTypes;
import com.renlatec.common.util.log.MPRLog;

import java.util.Set;

public class SubscriptionPrefs {

  private final static String TAG = "SubscriptionPrefs";

  /**
   * Every Preference below is created from this store, which works because instance field
   * initializers run in declaration order and this field comes first.
   */
  private final RxSharedPreferences rxPrefs =
      RxPreferencesHelper.create("RenlaTecSubscriptionUiHelper");

  public Preference<String> ACTIVATE_CODE_RESPONSE_CACHE = rxPrefs.getString("activate_code_response_cache", "");
  public Preference<Boolean> IS_PAID_CACHE = rxPrefs.getBoolean("is_paid_cache", false);
  public Preference<Long> IS_PAID_LAST_CHECK_TIMESTAMP = rxPrefs.getLong("is_paid_last_check", 0L);
  public Preference<Long> EXPIRATION_CACHE = rxPrefs.getLong("expiration_cache", 0L);
  public Preference<Long> ACTIVATION_CACHE = rxPrefs.getLong("activation_cache", 0L);
  public Preference<String> PLAN_NAME_CACHE = rxPrefs.getString("plan_name_cache", "");
  public Preference<String> LAST_ACTIVATED_CODE = rxPrefs.getString("last_activated_code", "");
  /**
   * Stored as JSON through Gson, with a new Gson built on each read and write; a new details
   * object is the default when nothing is stored.
   */
  public Preference<GeneralPartnerUserDetails> GENERAL_PARTNER_USER_DETAILS = rxPrefs.getObject("general_partner_user_details", new GeneralPartnerUserDetails(), new Preference.Converter<GeneralPartnerUserDetails>() {
    @Override
    public GeneralPartnerUserDetails deserialize(String serialized) {
      return new Gson().fromJson(serialized, GeneralPartnerUserDetails.class);
    }

    @Override
    public String serialize(GeneralPartnerUserDetails object) {
      return new Gson().toJson(object);
    }
  });
  public final Preference<String> PREF_DEFFERED_UPDATE_STATUS = rxPrefs.getString("KEY_DEFERRED_UPDATE_STATUS", "");
  public final Preference<Boolean> CODE_LEECHES_PAYWALL_ENABLED = rxPrefs.getBoolean("code_leeches_paywall_enabled", false);

  /**
   * Enum preference that yields NONE when no value is stored.
   */
  public final Preference<PaywallPromotionTypes> BLACK_FRIDAY_2019 = rxPrefs
      .getEnum("black_friday_2019", PaywallPromotionTypes.NONE, PaywallPromotionTypes.class);


  /** Whether the paywall was already shown */
  public final Preference<Boolean> PREF_PAYWALL_WAS_SHOWN = rxPrefs.getBoolean("KEY_PAYWALL_WAS_SHOWN", true);
  /** Saving paywall version, triggers a paywall when changing from old version to new value */
  public final Preference<String> PREF_PAYWALL_VERSION = rxPrefs.getString("KEY_PAYWALL_VERSION", "");
  /**
   * Version of the remote product list; updateRemoteProductsVersion clears PREF_PAYWALL_WAS_SHOWN
   * when this changes from a stored non-empty value.
   */
  public final Preference<String> PREF_REMOTE_IN_APP_PRODUCTS_VERSION = rxPrefs.getString("KEY_REMOTE_IN_APP_PRODUCTS_VERSION", "");

  /** Associated purchase tokens */
  public final Preference<Set<String>> PREF_ASSOCIATED_TOKENS = rxPrefs.getStringSet("KEY_ASSOCIATED_TOKENS");

  public final Preference<Boolean> FAKE_TRIAL_ELIGIBILITY = rxPrefs.getBoolean("FAKE_TRIAL_ELIGIBILITY", false);
  public final Preference<Boolean> FAKE_INTRO_ELIGIBILITY = rxPrefs.getBoolean("FAKE_INTRO_ELIGIBILITY", false);

  /**
   * Private so that instance() is the only way to get one, keeping every caller on the same
   * Preference objects.
   */
  private SubscriptionPrefs() {
  }

  /**
   * Marks the paywall as not shown so it gets shown again
   */
  public void triggerPaywall() {
    MPRLog.d(TAG, "triggerPaywall() called");
    PREF_PAYWALL_WAS_SHOWN.set(false);
  }

  /** Sets the paywall version & may trigger a paywall if changed */
  public void updatePaywallVersion(String newVersion) {
    updatePaywallVersionImpl(PREF_PAYWALL_VERSION, newVersion);
  }

  /** Sets the remote in app products version & may trigger a paywall if changed */
  public void updateRemoteProductsVersion(String newVersion) {
    updatePaywallVersionImpl(PREF_REMOTE_IN_APP_PRODUCTS_VERSION, newVersion);
  }

  private void updatePaywallVersionImpl(Preference<String> versionPref, String newVersion) {
    MPRLog.d(TAG, "setPaywallVersionImpl() called with: versionPref = [" + versionPref + "], value = [" + newVersion + "]");
    // Null or empty versions are ignored entirely: nothing is stored and the paywall is not
    // triggered.
    if (newVersion != null && !newVersion.isEmpty()) {
      // The old value is read before it is overwritten so that the check below can compare against
      // it.
      String oldVersion = versionPref.get();
      versionPref.set(newVersion);

      // An empty old value means nothing was stored yet, so the first version saved never
      // triggers. For example, "" then "2" only saves; "1" then "2" saves and triggers; "2" then
      // "2" saves without triggering.
      if (!oldVersion.isEmpty() && !oldVersion.equals(newVersion)) {
        MPRLog.d(TAG, "SubscriptionPrefs: setPaywallVersionImpl: triggering paywall");
        triggerPaywall();
      }
    }
  }

  private static SubscriptionPrefs sInstance;

  /**
   * Synchronized lazy creation, so concurrent first calls cannot build two instances.
   */
  public static synchronized SubscriptionPrefs instance() {
    if(sInstance == null){
      sInstance = new SubscriptionPrefs();
    }

    return sInstance;
  }
}
