/*
 * Shows a partner support screen whose only action is a customer-support button that reports a
 * view and asks PartnerManager to contact support. As in the settings screen, the navigation
 * drawer is locked through a DrawerAPI event while resumed and unlocked on pause.
 */
package com.renlatec.old.mypermissions.v4.ui.partner;

import android.os.Bundle;
import android.view.View;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.core.MPBaseFragment;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager;
import com.renlatec.old.mypermissions.utils.SafeOnClickListener;
import com.renlatec.old.mypermissions.v4.ui.drawerRoot.DrawerAPI;

public class FragmentV4_PartnerSupport extends MPBaseFragment {

    /**
     * The empty bundle only guarantees the fragment has arguments; it carries no keys.
     */
    public static FragmentV4_PartnerSupport newInstance(){

        FragmentV4_PartnerSupport fragment = new FragmentV4_PartnerSupport();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    public FragmentV4_PartnerSupport() {
        super(R.layout.v4_fragment__partner_support, AppTheme.Permissions, MenuType.Back, R.string.V4_MenuItem_MyAccount,null);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>() {
            @Override
            public void process(DrawerAPI drawerAPI) {
                drawerAPI.lockDrawer();
            }
        });
    }

    @Override
    public void onPause() {
        // Unlock is sent before super.onPause so it mirrors the lock sent after super.onResume.
        dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>() {
            @Override
            public void process(DrawerAPI drawerAPI) {
                drawerAPI.unlockDrawer();
            }
        });
        super.onPause();
    }

    @Override
    protected void onViewCreated(View v) {
        super.onViewCreated(v);

        v.findViewById(R.id.customer_support).setOnClickListener(new SafeOnClickListener() {
            @Override
            protected void handleClick(View v) {
                // The support view is reported before the contact request, so it is logged even if
                // that request fails.
                sendView("/v4/Hikari/MyAccount/Support");
                getManager(PartnerManager.class).performContactSupport();
            }
        });
    }
}
