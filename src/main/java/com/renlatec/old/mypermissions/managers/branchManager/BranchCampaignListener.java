/*
 * Callback contract for code told that an incoming link matched a registered campaign.
 */
package com.renlatec.old.mypermissions.managers.branchManager;

public interface BranchCampaignListener<T extends BranchCampaign> {

    void onBranchCampaignDetected(T  campaign);

}
