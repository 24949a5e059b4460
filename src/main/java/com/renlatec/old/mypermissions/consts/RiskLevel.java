/*
 * Defines five risk levels from VeryHigh down to Unknown. Each carries a full label, a short
 * label, a color, an icon, two explanation string resources and a numeric level from 1 down to 0.
 * getRiskLevel turns a float score into a level by walking adjacent pairs of constants, so the
 * declaration order, descending by riskLevel, is part of its logic.
 */
package com.renlatec.old.mypermissions.consts;

import com.mypermissions.core.R;

public enum RiskLevel
{
	
	VeryHigh  (R.string.V4_RiskLevel_Label_VeryHigh,
	           R.string.V4_RiskLevel_Label_Short_VeryHigh,
	           R.color.V4_RiskLevel_VeryHigh,
	           R.drawable.ic_risk_very_high,
	           1f,
               R.string.V4_RiskLevel_General_Description,
               R.string.V4_RiskLevel_Description_VeryHighRisk
            ),
			  
	High      (R.string.V4_RiskLevel_Label_High,
	           R.string.V4_RiskLevel_Label_Short_High,
	           R.color.V4_RiskLevel_High,
	           R.drawable.ic_risk_high,
	           0.75f,
               R.string.V4_RiskLevel_General_Description,
               R.string.V4_RiskLevel_Description_HighRisk
            ),

	Medium    (R.string.V4_RiskLevel_Label_Medium,
	               R.string.V4_RiskLevel_Label_Short_Medium,
	               R.color.V4_RiskLevel_Medium,
	               R.drawable.ic_risk_medium,
	               0.5f,
                   R.string.V4_RiskLevel_General_Description,
                   R.string.V4_RiskLevel_Description_MediumRisk
	            ),

	Low       (R.string.V4_RiskLevel_Label_Low,
	           R.string.V4_RiskLevel_Label_Short_Low,
	           R.color.V4_RiskLevel_Low,
	           R.drawable.ic_risk_low,
	           0.25f,
               R.string.V4_RiskLevel_General_Description,
               R.string.V4_RiskLevel_Description_LowRisk
            ),

	Unknown   (R.string.V4_RiskLevel_Label__Unknown,
	           R.string.V4_RiskLevel_Label__Unknown,
	           R.color.V4_RiskLevel_Unknown,
	           R.drawable.ic_risk_unknown,
	           0f,
              R.string.V4_RiskLevel_General_Description,
              R.string.V4_Text__EmptyString
            );

    public final int   riskLabel;
    public final int   riskLabelShort;
    public final int   riskColor;
    public final int   riskIcon;
    public final float riskLevel;
    /**
     * The first explanation resource is the same general description for every level; the second
     * varies by level.
     */
    public final int   riskLevelExplainLabel1;
    public final int   riskLevelExplainLabel2;

    RiskLevel(int       labelResId,
    		  int       labelShortResId,
              int       colorResId,
              int       iconResId,
              float	    level,
              int       riskLevelExplainResId1,
              int       riskLevelExplainResId2
              )
    {
        riskLabel    = labelResId;
        riskLabelShort = labelShortResId;
        riskColor    = colorResId;
        riskIcon     = iconResId;
        riskLevel = level;
        riskLevelExplainLabel1 = riskLevelExplainResId1;
        riskLevelExplainLabel2 = riskLevelExplainResId2;
    }

    /**
     * A score in the band between one level and the next returns the higher of the two, and a
     * value on a shared bound also goes to the higher level. For example, 0.6 gives High, 0.75
     * gives VeryHigh, and both 0.1 and 0 give Low. Scores above 1, below 0, or NaN match no pair
     * and return Unknown.
     */
    public static RiskLevel getRiskLevel(float forLevel)
    {
        int index    = 0;
        int lastItem = values().length - 1;

        // The loop stops before the last constant because each step reads index + 1. Unknown only
        // ever appears as the lower member of a pair, so it is returned only by the fallback.
        while(index < lastItem)
        {
            RiskLevel level = values()[index];
            RiskLevel nextLevel = RiskLevel.values()[index + 1];

            if( (level.riskLevel >= forLevel) && (forLevel >= nextLevel.riskLevel) )
                return level;

            index++;
        }

        return RiskLevel.Unknown;
    }
    
};
