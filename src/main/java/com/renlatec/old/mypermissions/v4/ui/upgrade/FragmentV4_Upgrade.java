/*
 * Subscription screen opened with a back menu item and the upgrade title; its subscribe button
 * only records a tracked view.
 */
package com.renlatec.old.mypermissions.v4.ui.upgrade;

import android.view.View;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.v4.base.FragmentV4_SubscribeRequestBase;

public class FragmentV4_Upgrade extends FragmentV4_SubscribeRequestBase  {

    public static FragmentV4_Upgrade newInstance() {
        return new FragmentV4_Upgrade();
    }

    public FragmentV4_Upgrade() {
        super( R.layout.v4_fragment__upgrade, AppTheme.Permissions, MenuType.Back,
                R.string.V4_MenuItem_Upgrade , "/V4/Upgrade" );
    }

    @Override
    protected void onViewCreated( View view ) {
        super.onViewCreated( view );

        // Tapping subscribe logs the annual purchase click; no purchase flow starts here.
        view.findViewById( R.id.subscribe_now ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendView("/v4/PM/PurchaseSubscription/Annual/PurchaseClicked");


            }
        } );
    }

}
