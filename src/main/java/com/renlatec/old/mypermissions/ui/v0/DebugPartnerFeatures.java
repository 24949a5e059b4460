package com.renlatec.old.mypermissions.ui.v0;

/**
 * Switches of the debug partner: whether its campaign runs and whether it is in a grace period.
 */
public enum DebugPartnerFeatures {
	Campaign,
	Grace;

	private boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
