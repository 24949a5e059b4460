/*
 * Ties each theme to a color resource id, exposed through themeColor.
 */
package com.renlatec.old.mypermissions.consts;

import com.mypermissions.core.R;

public enum AppTheme {
    Permissions(R.color.V4_Red)
    , FamilyHub(R.color.yellow)
    , SafeStore(R.color.blue);

    public final int themeColor;

    AppTheme(int color){
        themeColor = color;
    }
}
