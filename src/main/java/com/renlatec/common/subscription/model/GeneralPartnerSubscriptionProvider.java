/*
 * Tracks a partner subscription that is activated by redeeming a code, keeping its state in
 * SubscriptionPrefs preferences so it persists. redeemCode caches the server's activation response
 * and the code. Depending on that partner's settings, it either waits for user details
 * (sendUserDetails then completes activation) or marks the subscription paid right away and
 * refreshes status. The four check*Single calls fetch paid status, expiry, activation time and
 * plan name and cache each one; performAllStatusChecks fires all four. The singleton's constructor
 * listens for foreground changes and re-runs those checks, throttled by IS_PAID_CHECK_INTERVAL.
 */
package com.renlatec.common.subscription.model;

import com.f2prateek.rx.preferences2.Preference;
import com.google.gson.Gson;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.subscription.network.model.GeneralPartnerUserDetails;
import com.renlatec.common.subscription.network.repositories.ActivateCodeRepository;
import com.renlatec.common.subscription.network.repositories.ActivationTimeRepository;
import com.renlatec.common.subscription.network.repositories.ExpirationTimeRepository;
import com.renlatec.common.subscription.network.repositories.GetUserDetailsRepository;
import com.renlatec.common.subscription.network.repositories.IsPaidRepository;
import com.renlatec.common.subscription.network.repositories.PlanNameRepository;
import com.renlatec.common.subscription.network.repositories.SendUserDetailsRepository;
import com.renlatec.common.subscription.network.responses.ActivateCodeResponse;
import com.renlatec.common.subscription.prefs.SubscriptionPrefs;
import com.renlatec.common.util.ApplicationForegroundState;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GeneralPartnerSubscriptionProvider extends SubscriptionProvider {
	private SubscriptionPlan mSubscriptionPlan;
	private String mUsername;
	/**
	 * Maps a partner name to its settings; a name with no entry gets a default PartnerSettings
	 * from getPartnerSettings.
	 */
	private Map<String, PartnerSettings> mPartnerSettings = new HashMap<>();

	private static final String TAG = "GeneralPartnerSubscriptionProvider";
	/**
	 * Read once at class load: 3,600,000 ms (one hour) in production, 600,000 ms (ten minutes)
	 * otherwise.
	 */
	private static long IS_PAID_CHECK_INTERVAL = DebugLevelManager.instance().isProduction() ? 3600000 : 600000;

	private static GeneralPartnerSubscriptionProvider sInstance;

	/* Subclass-specific stuff */

	public void setUsername (String username) {
		MPRLog.d(TAG, "setUsername() called with: username = [" + username + "]");
		this.mUsername = username;
	}

	public String getUsername () {
		return mUsername;
	}

	public void addPartnerSettings (String name, PartnerSettings settings) {
		MPRLog.d(TAG, "addPartnerSettings() called with: partnerName = [" + name + "]" +
				", settings = [" + settings + "]");

		mPartnerSettings.put(name, settings);
	}

	public Single<RedeemCodeResult> redeemCode (String code) {
		MPRLog.d(TAG, "redeemCode() called with: token = [" + code + "]");
		return new ActivateCodeRepository().doRequest(code)
				.flatMap(response -> {
					MPRLog.d(TAG, "GeneralPartnerSubscriptionProvider: redeemCode: response=" + response);

					String name = response.partner;

					String json = new Gson().toJson(response);
					// The cached JSON counts as "activated" for isSubscribed and wasEverActivated,
					// and getPartnerName parses it back to find the partner.
					SubscriptionPrefs.instance().ACTIVATE_CODE_RESPONSE_CACHE.set(json);
					SubscriptionPrefs.instance().LAST_ACTIVATED_CODE.set(code);

					PartnerSettings partnerSettings = getPartnerSettings(name);
					if (partnerSettings.getRequiresUserDetails()) {
						MPRLog.d(TAG, "GeneralPartnerSubscriptionProvider: redeemCode: requiring user details");

						// Removing any stored details makes hasRequiredUserDetails false, so
						// wasEverActivated stays false until sendUserDetails succeeds.
						SubscriptionPrefs.instance().GENERAL_PARTNER_USER_DETAILS.delete();

						return Single.just(new RedeemCodeResult(RedeemCodeResult.State.REQUIRES_DETAILS,
								name));
					}

					MPRLog.d(TAG, "GeneralPartnerSubscriptionProvider: redeemCode: not requiring details, activating");

					// The paid flag is set locally first so the UI updates at once; the checks
					// that follow may overwrite it with the server's value.
					setPaidStatus(true);
					performAllStatusChecks();

					return Single.just(new RedeemCodeResult(RedeemCodeResult.State.ACTIVATED,
							name));
				});
	}

	public Single<GeneralPartnerUserDetails> getUserDetails () {
		MPRLog.d(TAG, "getUserDetails() called");
		return new GetUserDetailsRepository().doRequest();
	}

	public Completable sendUserDetails (GeneralPartnerUserDetails details) {
		MPRLog.d(TAG, "sendUserDetails() called with: details = [" + details + "]");
		return new SendUserDetailsRepository().doRequest(details)
				.flatMapCompletable(responseBody -> {
					// Details are stored and the paid flag set only when the server reports done;
					// otherwise the Completable fails with an IOException.
					if (responseBody.done) {
						SubscriptionPrefs.instance().GENERAL_PARTNER_USER_DETAILS.set(details);

						setPaidStatus(true);
						performAllStatusChecks();
						return Completable.complete();
					}

					return Completable.error(new IOException("send user details: done=false"));
				});
	}


	public Single<Boolean> checkIsPaidSingle () {
		MPRLog.d(TAG, "checkIsPaidSingle() called");
		return new IsPaidRepository().doRequest()
				.doOnSuccess(isPaid -> {
					// setPaidStatus also calls onUpdated, so listeners are notified after every
					// successful check, even when the value has not changed.
					setPaidStatus(isPaid);
					MPRLog.d(TAG, "GeneralPartnerSubscriptionProvider: checkIsPaidSingle: response=" + isPaid);
				})
				.doOnError(ex -> MPRLog.e(TAG, "GeneralPartnerSubscriptionProvider: checkIsPaidSingle: error=" + ex));
	}

	public Single<Long> checkExpirationSingle () {
		MPRLog.d(TAG, "checkExpirationSingle() called");
		return new ExpirationTimeRepository().doRequest()
				.doOnSuccess(expiration -> {
					SubscriptionPrefs.instance().EXPIRATION_CACHE.set(expiration);
					MPRLog.d(TAG, "GeneralPartnerSubscriptionProvider: checkExpirationSingle: expiration=" + expiration);
				})
				.doOnError(ex -> MPRLog.e(TAG, "GeneralPartnerSubscriptionProvider: checkExpirationSingle: error=" + ex));
	}

	public Single<Long> checkActivationSingle () {
		MPRLog.d(TAG, "checkActivationSingle() called");
		return new ActivationTimeRepository().doRequest()
				.doOnSuccess(activation -> {
					SubscriptionPrefs.instance().ACTIVATION_CACHE.set(activation);
					MPRLog.d(TAG, "GeneralPartnerSubscriptionProvider: checkActivationSingle: activation=" + activation);
				})
				.doOnError(ex -> MPRLog.e(TAG, "GeneralPartnerSubscriptionProvider: checkActivationSingle: error=" + ex));
	}

	public Single<String> checkPlanNameSingle () {
		MPRLog.d(TAG, "checkPlanNameSingle() called");
		return new PlanNameRepository().doRequest()
				.doOnSuccess(planName -> {
					SubscriptionPrefs.instance().PLAN_NAME_CACHE.set(planName);
					MPRLog.d(TAG, "GeneralPartnerSubscriptionProvider: checkPlanNameSingle: plan=" + planName);
				})
				.doOnError(ex -> MPRLog.e(TAG, "GeneralPartnerSubscriptionProvider: checkPlanNameSingle: error=" + ex));
	}


	public void performAllStatusChecks () {
		MPRLog.d(TAG, "performAllStatusChecks() called");

		// Each request runs on its own with no order among them; the BiConsumer ignores both
		// result and error because the doOnSuccess and doOnError steps already cache or log them.
		checkIsPaidSingle()
				.subscribe((ignored1, ignored2) -> {
				});

		checkExpirationSingle()
				.subscribe((ignored1, ignored2) -> {
				});

		checkActivationSingle()
				.subscribe((ignored1, ignored2) -> {
				});

		checkPlanNameSingle()
				.subscribe((ignored1, ignored2) -> {
				});
	}

	/**
	 * True only when an activation response is cached and the partner either needs no details or
	 * they have been stored.
	 */
	public boolean wasEverActivated () {
		if (!SubscriptionPrefs.instance().ACTIVATE_CODE_RESPONSE_CACHE.isSet()) {
			return false;
		}

		return hasRequiredUserDetails();
	}

	public String getLastActivatedCode () {
		return SubscriptionPrefs.instance().LAST_ACTIVATED_CODE.get();
	}

	/* General stuff */

	@Override
	public boolean isSubscribed() {
		Preference<String> activatedCode = SubscriptionPrefs.instance().ACTIVATE_CODE_RESPONSE_CACHE;
		boolean activated = activatedCode.isSet();

		boolean isPaid = SubscriptionPrefs.instance().IS_PAID_CACHE.get();

		// Both the cached activation response and the paid flag are needed; a paid flag alone, or
		// an activation still waiting for details, is not enough.
		return activated && isPaid;
	}

	public boolean isSubscribedWithPartner (String partnerName) {
		// isSubscribed() is evaluated first, so getPartnerName() is only reached when an
		// activation response is cached.
		return isSubscribed()
				&& getPartnerName().equals(partnerName);
	}


	@Override
	public SubscriptionPlan getPlan() {
		return mSubscriptionPlan;
	}

	public void setPlan(SubscriptionPlan plan) {
		MPRLog.d(TAG, "setPlan() called with: plan = [" + plan + "]");
		this.mSubscriptionPlan = plan;
	}

	@Override
	public String getActivationDate() {
		Long activationTime = SubscriptionPrefs.instance().ACTIVATION_CACHE.get();
		// A cached value of 0 means the time is not known yet and yields an empty string.
		if (activationTime != 0) {
			return formatLongToDate(activationTime);
		}

		return "";
	}

	@Override
	public String getExpiryDate() {
		Long expiryTime = SubscriptionPrefs.instance().EXPIRATION_CACHE.get();

		if (expiryTime != 0) {
			return formatLongToDate(expiryTime);
		}

		return "";
	}

	@Override
	public String getAccountEmail() {
		// The e-mail the customer gave with their details; empty when the partner asks for none.
		GeneralPartnerUserDetails details = SubscriptionPrefs.instance().GENERAL_PARTNER_USER_DETAILS.get();
		return details != null && details.email != null ? details.email : "";
	}

	@Override
	public StringModel getSubscriptionPlanName () {
		Preference<String> planName = SubscriptionPrefs.instance().PLAN_NAME_CACHE;
		return new StringModel(planName.get());
	}

	@Override
	public StringModel getProviderDescription() {
		Preference<String> activated = SubscriptionPrefs.instance().ACTIVATE_CODE_RESPONSE_CACHE;
		// Embeds the raw cached activation JSON in the description.
		return new StringModel("Partner: activation info=" + activated.get());
	}

	@Override
	public StringModel getDeferredPlanName() {
		return null;
	}

	public boolean partnerRequiresUserDetails() {
		String partner = getPartnerName();

		// Null when no activation response is cached, that is, before any code was redeemed.
		if (partner == null) {
			return false;
		}

		return getPartnerSettings(partner).getRequiresUserDetails();
	}

	public String getPartnerName () {
		ActivateCodeResponse response = getCachedActivateResponse();
		return response != null ? response.partner : null;
	}

	public void debugClearAll () {
		// A no-op in production builds.
		if (DebugLevelManager.instance().isProduction()) {
			return;
		}

		SubscriptionPrefs.instance().ACTIVATE_CODE_RESPONSE_CACHE.delete();
		SubscriptionPrefs.instance().IS_PAID_CACHE.delete();
		SubscriptionPrefs.instance().IS_PAID_LAST_CHECK_TIMESTAMP.delete();
		onUpdated();
	}

	/****************************************
	 * Private stuff
	 ***************************************/

	@Override
	public boolean isValidating() {
		return false;
	}

	private void applicationBroughtToForeground () {
		MPRLog.d(TAG, "applicationBroughtToForeground() called");

		// No network checks run before a code has been activated with its required details.
		if (!wasEverActivated()) {
			return;
		}

		Preference<Long> timestampPref = SubscriptionPrefs.instance().IS_PAID_LAST_CHECK_TIMESTAMP;

		long current = System.currentTimeMillis();

		// Re-check the status at most once per IS_PAID_CHECK_INTERVAL
		if (current - timestampPref.get() >= IS_PAID_CHECK_INTERVAL) {
			// The timestamp is written before the checks start, so a failed check still waits a
			// full interval. For example, in production after a check at time t, a return at t+30
			// min gives 1,800,000 < 3,600,000 and is skipped, while a return at t+61 min runs the
			// checks.
			timestampPref.set(current);

			performAllStatusChecks();
		}
	}

	public static synchronized GeneralPartnerSubscriptionProvider instance () {
		if (sInstance == null) {
			sInstance = new GeneralPartnerSubscriptionProvider();
		}
		return sInstance;
	}

	private void setPaidStatus (boolean isPaid) {
		MPRLog.d(TAG, "setPaidStatus() called with: paid = [" + isPaid + "]");

		SubscriptionPrefs.instance().IS_PAID_CACHE.set(isPaid);
		onUpdated();
	}

	private PartnerSettings getPartnerSettings (String name) {
		// Any unknown name, including one with no entry, falls back to default settings, so
		// callers never get null.
		PartnerSettings settings = mPartnerSettings.get(name);

		if (settings == null) {
			settings = new PartnerSettings();
		}

		return settings;
	}

	private boolean hasRequiredUserDetails () {
		if (partnerRequiresUserDetails()) {
			return SubscriptionPrefs.instance().GENERAL_PARTNER_USER_DETAILS.isSet();
		}

		return true;
	}

	private ActivateCodeResponse getCachedActivateResponse () {
		Preference<String> json = SubscriptionPrefs.instance().ACTIVATE_CODE_RESPONSE_CACHE;
		if (json.isSet()) {
			// The JSON is parsed again on every call instead of being held in a field.
			return new Gson().fromJson(json.get(), ActivateCodeResponse.class);
		}

		return null;
	}

	private GeneralPartnerSubscriptionProvider() {
		// Foreground transitions drive the periodic re-checks; only true (brought to foreground)
		// events act, and background events are ignored.
		ApplicationForegroundState.instance()
				.getObservable()
				.subscribe(isForegroundState -> {
					if (isForegroundState) {
						applicationBroughtToForeground();
					}
				});
	}
}
