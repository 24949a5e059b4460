/*
 * Maps a risk value to one of two protection levels, each carrying a color resource and an upper
 * bound.
 */
package com.renlatec.old.mypermissions.consts;

import com.mypermissions.core.R;

public enum ProtectionLevel
{
	Low       (-1,
	           R.color.red,
	           0.45f
            ),

	High      (-1,
	           R.color.V4_Red,
	           1.0f
            );

    public final int   riskLabel;
    public final int   riskColor;
    public final float riskLevel;

    ProtectionLevel(int     labelResId,
                    int     colorResId,
                    float   level)
    {
        riskLabel    = labelResId;
        riskColor    = colorResId;
        riskLevel    = level;
    }
    
    public static ProtectionLevel getProtectionLevel(float forLevel)
    {
        for(ProtectionLevel level : values())
        {
            // The first level whose bound is at least forLevel wins, so 0.3 gives Low, 0.7 gives
            // High, and anything above 1.0 falls through to High.
            if( forLevel <= level.riskLevel )
                return level;
        }
        
        return High;
    }
    
};
