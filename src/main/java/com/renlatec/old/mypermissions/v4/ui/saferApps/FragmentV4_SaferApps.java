/*
 * Fragment that only inflates the uninstall safer app layout and passes null as the base class's
 * second argument.
 */
package com.renlatec.old.mypermissions.v4.ui.saferApps;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.BaseFragment;

public class FragmentV4_SaferApps extends BaseFragment {


    public FragmentV4_SaferApps() {
        super(R.layout.v4_fragment__uninstall_safer_app, null);
        
    }
}
