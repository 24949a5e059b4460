/*
 * Holds a campaign name read from Branch link data, plus an optional map of control parameters.
 * Equality and hash code use only the campaign name, so instances with different control
 * parameters, or of different subclasses, compare equal when their names match.
 */
package com.renlatec.old.mypermissions.managers.branchManager;

import com.google.gson.annotations.SerializedName;
import com.renlatec.old.mypermissions.utils.TempLogger.TempLogger;

import java.util.HashMap;

public class BranchCampaign  {


    /**
     * Gson fills this from the JSON key "~campaign" instead of the field name.
     */
    @SerializedName("~campaign")
    public String campaign;
    public HashMap<String, String> controlParams;


    public BranchCampaign(String campaign) {
        this.campaign = campaign;
    }

    @Override
    public boolean equals(Object o) {


        TempLogger.l("BranchCampaign::equals");


        if (o == null) {

            TempLogger.l("BranchCampaign::equals - o==null");

            return false;
        }

        BranchCampaign bc = (BranchCampaign) o;

        TempLogger.l("bc.campaign: " + bc.campaign);
        TempLogger.l("this.campaign: " + campaign);

        return bc.campaign.equals(campaign);


    }

    /**
     * Hashes only the name, keeping hashing consistent with the name-only equals.
     */
    @Override
    public int hashCode() {
        return campaign.hashCode();
    }

    public void setControlParams(HashMap<String, String> controlParams) {
        this.controlParams = controlParams;
    }

    @Override
    public String toString() {
        return "BranchCampaign{" +
                "campaign='" + campaign + '\'' +
                ", controlParams=" + controlParams +
                '}';
    }


}
