/*
 * Contract for a partner campaign integration: whether it is the current partner, campaign
 * registration and enable/disable, activation and plan details, grace-period state, and status
 * callbacks inherited from PartnerStatusListener.
 */
package com.renlatec.old.mypermissions.managers.partner.interfaces;

import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_User;

import java.util.Date;

public interface Partner extends PartnerStatusListener {
	boolean isCurrentPartner();
	String partnerCampaignName();
	void registerForCampaign();
	void enableCampaign();
	void disableCampaign();
	String getActivationDate();
	String getExtraSupportData();
	JS_User getUser();
	String getPlanString();
	String applicationProductName();
	boolean isInGracePeriod();
	Date gracePeriodExpiration();

	/**
	 * Events delivered through onPartnerStatusChanged.
	 */
	enum PartnerStatus{
		Enabled,
		Disabled,
		Activated,
		Deactivated,
		TokenValidated,
		TokenRejected,
		GraceUpdated,
		UserChanged,
		Renevaled
	}
}
