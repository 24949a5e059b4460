package com.renlatec.old.mypermissions.v4.ui.splash;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.core.MPBaseFragment;

/**
 * The first screen of MP4BaseActivity: the logo while the launch flow decides between the device
 * scan and the app list, which then replace it.
 */
public class FragmentV4_SplashScreen extends MPBaseFragment {

    public FragmentV4_SplashScreen() {
        super(R.layout.oldv4_fragment__splash, AppTheme.Permissions, MenuType.None, "/v4/PM/Splash");
    }
}
