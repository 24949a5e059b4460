/*
 * Blocking screen that locks the drawer, swallows the back button and offers one button that opens
 * this app's store listing.
 */
package com.renlatec.old.mypermissions.v4.ui.upgrade;

import android.os.Bundle;
import android.view.View;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.managers.UtilsManager;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.ui.drawerRoot.DrawerAPI;

public class FragmentV4_UpgradeMandatory extends BaseFragment implements View.OnClickListener {

    public FragmentV4_UpgradeMandatory() {
        super(R.layout.v4_fragment__upgrade_mandatory,
                "/V4/UpgradeMandatory");
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        // Asks the whole window to re-measure and redraw once the view is created.
        view.getRootView().requestLayout();
        view.getRootView().invalidate();

        View upgradebutton = view.findViewById(R.id.UpgradeButton);
        upgradebutton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Locks the drawer, and nothing here unlocks it, so the drawer cannot be used to leave the
        // screen.
        dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>() {
            @Override
            public void process(DrawerAPI processor) {
                processor.lockDrawer();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        sendView("/V4/UpgradeMandatory/UpgradeButtonClicked");
        // Opens the store page for this app's own package name.
        getManager(UtilsManager.class).openApplicationInPlayStore(getActivity(), getApplicationContext().getPackageName());

    }

    @Override
    protected boolean onBackPressed() {
        // Always reports back as handled, so the back button cannot leave this screen.
        return true;
    }
}
