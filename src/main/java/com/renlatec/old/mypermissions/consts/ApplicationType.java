package com.renlatec.old.mypermissions.consts;

import com.renlatec.old.mypermissions.managers.services.ServiceType;

import java.util.Arrays;

/**
 * The product the engine runs in, with the services it supports and its store settings.
 */
public enum ApplicationType {
	WorldWide("MyPermissions", "support@company.example", true, false,
			ServiceType.Android, ServiceType.Facebook, ServiceType.Twitter, ServiceType.Google, ServiceType.Yahoo, ServiceType.Dropbox, ServiceType.Instagram,
			ServiceType.LinkedIn),
	HikariJapan("MyPermissions Japan", "support@company.example", false, false,
			ServiceType.Android, ServiceType.Facebook, ServiceType.Twitter, ServiceType.Google, ServiceType.YahooJapan, ServiceType.Dropbox, ServiceType.Instagram),
	AllServices_Debug("MyPermissions Debug", "debug-logs@company.example", false, false, ServiceType.values()),
	RenlaTec("RenlaTec", "support@company.example", false, false,
			ServiceType.Facebook, ServiceType.Twitter, ServiceType.Google, ServiceType.Yahoo, ServiceType.Dropbox, ServiceType.Instagram, ServiceType.LinkedIn);

	/**
	 * The product this build is.
	 */
	private static final ApplicationType CurrentType = RenlaTec;

	public final String productName;

	public final String feedbackEmail;

	public final boolean showFreeTrial;

	public final boolean allowShowExpressVPN;

	private final ServiceType[] supportedServices;

	ApplicationType(String productName, String feedbackEmail, boolean showFreeTrial, boolean allowShowExpressVPN, ServiceType... supportedServices) {
		this.productName = productName;
		this.feedbackEmail = feedbackEmail;
		this.showFreeTrial = showFreeTrial;
		this.allowShowExpressVPN = allowShowExpressVPN;
		this.supportedServices = supportedServices;
	}

	public static ApplicationType getType() {
		return CurrentType;
	}

	public ServiceType[] getSupportedServices() {
		return supportedServices.clone();
	}

	public boolean isServiceSupported(ServiceType service) {
		return Arrays.asList(supportedServices).contains(service);
	}

	public boolean isRenlaTec() {
		return this == RenlaTec;
	}

	/**
	 * The store subscription offered in the given country (ISO code, may be empty).
	 */
	public PurchaseableItem getIAPProduct(String country) {
		if (this == HikariJapan) {
			return PurchaseableItem.HikariYearlySubscription;
		}
		return PurchaseableItem.WorldWideYearlySubscription;
	}
}
