/*
 * Describes a purchasable product for the paywall and account screens: its store id, display
 * strings, trial and intro-price flags, billing period, product type, custom expiry and linked
 * plan.
 */
package com.renlatec.common.subscription.model;

import com.renlatec.common.resource.StringModel;
import com.renlatec.common.subscription.utils.PeriodInfo;

public interface InAppProduct {

	enum ProductType {
		SUBS,
		IN_APP;

		/**
		 * Maps each constant to the Google Play Billing product-type string; the throw after the
		 * switch is reached only by a constant that has no case.
		 */
		public String toGooglePlayType () {
			switch (this) {
				case SUBS: {
					return "subs";
				}

				case IN_APP: {
					return "inapp";
				}
			}

			throw new IllegalStateException();
		}
	}

	String getProductId ();
	StringModel getPaywallPlanTitle();
	StringModel getFullPlanName();
	// i.e. '/year'
	StringModel getPriceSuffixString ();

	int getTrialDays ();

	PeriodInfo getSubscriptionPeriodInfo ();

	boolean isTrialProduct ();

	ProductType getProductType ();

	boolean hasIntroPrice();

	boolean isMostValuable ();

	long getCustomExpiry ();

	SubscriptionPlan getPlan();
}
