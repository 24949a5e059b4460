/*
 * Wraps one InAppProductConfig and adds store-derived data (trial days, trial flag, intro price,
 * billing period) plus a linked plan, each filled in through a setter after construction. Getters
 * backed by the config read its fields on every call, so titles resolved after this object is
 * built are still seen. Equality compares only product ids.
 */
package com.renlatec.common.subscription.model;

import com.renlatec.common.resource.StringModel;
import com.renlatec.common.subscription.utils.PeriodInfo;

/**
 * Keeps configuration of the in-app product + additional info
 *
 * ProductConfiguration includes info that describes the product.
 *
 * Additional info:
 * - trial days
 * - has trial?
 * - subscription period info
 */
public class InAppProductContainer implements InAppProduct {
	private InAppProductConfig productConfig;

	/**
	 * Stays 0, and hasTrial false, until the matching setter is called.
	 */
	private int trialDays;
	private boolean hasTrial;

	private PeriodInfo subscriptionPeriodInfo;
	private boolean hasIntroPrice;

	private SubscriptionPlan plan;

	public InAppProductContainer(InAppProductConfig productConfig) {
		this.productConfig = productConfig;
 	}

 	////////////////////
	// Getters
	////////////////////

	@Override
	public String getProductId () {
		return productConfig.id;
	}

	@Override
	public StringModel getPaywallPlanTitle() {
		return productConfig.paywallTitle;
	}

	@Override
	public StringModel getFullPlanName() {
		return productConfig.myAccountTitle;
	}

	@Override
	public StringModel getPriceSuffixString() {
		return productConfig.priceSuffix;
	}

	@Override
	public int getTrialDays () {
		return trialDays;
	}

	@Override
	public PeriodInfo getSubscriptionPeriodInfo () {
		return subscriptionPeriodInfo;
	}

	@Override
	public boolean isTrialProduct () {
		return hasTrial;
	}

	@Override
	public ProductType getProductType() {
		// valueOf needs productType to be exactly "SUBS" or "IN_APP"; any other string throws
		// IllegalArgumentException, and a null one throws NullPointerException.
		return ProductType.valueOf(productConfig.productType);
	}

	@Override
	public boolean isMostValuable() {
		return productConfig.mostValuable;
	}

	@Override
	public long getCustomExpiry() {
		return productConfig.customExpiry;
	}

	@Override
	public boolean hasIntroPrice () {
		return hasIntroPrice;
	}

	public void setTrialDays(int trialDays) {
		this.trialDays = trialDays;
	}

	public void setHasTrial(boolean hasTrial) {
		this.hasTrial = hasTrial;
	}

	public void setHasIntroPrice(boolean hasIntroPrice) {
		this.hasIntroPrice = hasIntroPrice;
	}

	public void setSubscriptionPeriodInfo(PeriodInfo subscriptionPeriodInfo) {
		this.subscriptionPeriodInfo = subscriptionPeriodInfo;
	}

	@Override
	public SubscriptionPlan getPlan() {
		return plan;
	}

	public void setPlan(SubscriptionPlan plan) {
		this.plan = plan;
	}

	@Override
	public String toString() {
		return "InAppProductContainer{" +
				"productConfig=" + productConfig +
				", trialDays=" + trialDays +
				", hasTrial=" + hasTrial +
				", subscriptionPeriodInfo=" + subscriptionPeriodInfo +
				", hasIntroPrice=" + hasIntroPrice +
				", plan=" + plan +
				'}';
	}

	@Override
	public boolean equals(Object obj) {
		// Any InAppProduct implementation can be equal to this one, not just another container.
		if (obj == null || !(obj instanceof InAppProduct)) {
			return false;
		}

		// Only ids are compared: two containers built from configs with id "a" are equal even when
		// their trial days or plans differ.
		return ((InAppProduct)obj).getProductId().equals(getProductId());
	}
}
