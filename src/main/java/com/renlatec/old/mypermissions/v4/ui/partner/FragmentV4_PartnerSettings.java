/*
 * Shows the partner account settings: activation date, plan string and a customer-support button,
 * all read from PartnerManager when the view is created. While resumed, the navigation drawer is
 * locked through a DrawerAPI event, and it is unlocked again on pause.
 */
package com.renlatec.old.mypermissions.v4.ui.partner;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.core.MPBaseFragment;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager;
import com.renlatec.old.mypermissions.utils.SafeOnClickListener;
import com.renlatec.old.mypermissions.v4.ui.drawerRoot.DrawerAPI;

public class FragmentV4_PartnerSettings extends MPBaseFragment {

    /**
     * Attaches an empty bundle so getArguments returns a bundle rather than nothing for instances
     * built here.
     */
    public static FragmentV4_PartnerSettings newInstance(){

        FragmentV4_PartnerSettings fragment = new FragmentV4_PartnerSettings();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    public FragmentV4_PartnerSettings() {
        super(R.layout.v4_fragment__partner_settings, AppTheme.Permissions, MenuType.Back, R.string.V4_MenuItem_MyAccount,null);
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
        // Unlock is dispatched before super.onPause, the reverse of onResume where lock follows
        // super.onResume, so lock and unlock stay paired per resume cycle.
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
        String activationDate = getManager(PartnerManager.class).getActivationDate();
        // A null date hides the purchaseDate row, a different view from the purchase_date text
        // view filled in above.
        if (null != activationDate) {
            final TextView purchaseDateTextView = (TextView) v.findViewById(R.id.purchase_date);
            purchaseDateTextView.setText(activationDate);
        }
        else{
            v.findViewById(R.id.purchaseDate).setVisibility(View.GONE);
        }

        // The plan text is set without a null check, unlike the activation date.
        String planString = getManager(PartnerManager.class).getPlanString();
        final TextView subscriptionPlanTextView = (TextView) v.findViewById(R.id.subscriptionPlan);
        subscriptionPlanTextView.setText(planString);
        v.findViewById(R.id.customer_support).setOnClickListener(new SafeOnClickListener(){
            @Override
            protected void handleClick(View v) {
                // Support contact is delegated to PartnerManager; the click goes through
                // SafeOnClickListener's handleClick.
                getManager(PartnerManager.class).performContactSupport();
            }
        });
    }
}
