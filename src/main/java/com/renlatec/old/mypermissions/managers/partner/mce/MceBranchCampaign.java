/*
 * Branch campaign registered under the "psm" key, carrying a token that McePartnerManager
 * validates when the campaign is detected.
 */
package com.renlatec.old.mypermissions.managers.partner.mce;

import com.renlatec.old.mypermissions.managers.branchManager.BranchCampaign;

public class MceBranchCampaign extends BranchCampaign {
	public String token;

	public MceBranchCampaign() {
		super("psm");
	}
}
