/*
 * Campaign descriptor named "GeneralPartner" with a token that the manager validates when the
 * campaign is detected.
 */
package com.renlatec.old.mypermissions.managers.partner.general;

import com.renlatec.old.mypermissions.managers.branchManager.BranchCampaign;

public class GeneralPartnerCampaign extends BranchCampaign{

    public String token;

    public GeneralPartnerCampaign() {
        super("GeneralPartner");
    }
}
