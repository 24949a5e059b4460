/*
 * Shows one stored app together with a vertical list of alternatives to it, both as child
 * fragments that receive the app's database id taken from the fragment arguments. Tapping the
 * dead-zone layout or pressing back reports a cancelled view. Either one then closes the screen.
 * Tapping the app itself opens its details screen through the notification manager before closing.
 * Tapping an alternative only closes.
 */
package com.renlatec.old.mypermissions.v4.ui.notifications;

import android.os.Bundle;
import android.view.View;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;
import com.renlatec.old.mypermissions.v4.ui.alternativeApps.FragmentV4_AlternativeAppsBase;
import com.renlatec.old.mypermissions.v4.ui.alternativeApps.FragmentV4_AlternativeAppsVertical;
import com.renlatec.old.mypermissions.v4.ui.appDetails.FragmentV4_AppInfo;
import com.renlatec.old.mypermissions.v4.ui.appDetails.OnAppClickListener;

public class FragmentV4_AppWithAlternatives extends BaseFragment implements IntentKeys, View.OnClickListener, OnAppClickListener, FragmentV4_AlternativeAppsBase.OnAlternativeAppClickedListener {

    public FragmentV4_AppWithAlternatives() {
        super(R.layout.v4_fragment__notification_alternative_apps, "/v4/PM/Notification/NewAppWithAlternatives");
    }

    /**
     * The id goes into the arguments bundle under "Key_AppDBId" rather than a field, so the system
     * restores it when it re-creates the fragment through the no-argument constructor.
     */
    public FragmentV4_AppWithAlternatives(long appDbId){
        this();
        Bundle bundle = new Bundle();
        bundle.putLong("Key_AppDBId", appDbId);
        setArguments(bundle);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        // Taps on the dead-zone layout are handled by this class's onClick and count as a cancel.
        view.findViewById(R.id.Layout_DeadZone).setOnClickListener(this);

        // -1 is returned when the key is absent, and it is the value MUST_NEVER_HAPPEN is asked to
        // compare against.
        final long appId = getArguments().getLong("Key_AppDBId", -1);
        Tools.MUST_NEVER_HAPPEN(appId, -1,"missing app id to display");
        // This lookup is used only by the log line below; both child fragments are given the id,
        // not this object.
        DB_App app = getManager(V4_StorageManager.class).getAppBy(appId);
        logInfo("App with alternatives: " + app);

        FragmentV4_AppInfo appInfoFragment = new FragmentV4_AppInfo(appId, true);
        FragmentV4_AlternativeAppsVertical alternativeAppsFragment = new FragmentV4_AlternativeAppsVertical("AppWithAlternatives",appId);

        getChildFragmentController().replaceFragment(appInfoFragment, R.id.Fragment_AppInfo, false, null);
        getChildFragmentController().replaceFragment(alternativeAppsFragment, R.id.Fragment_SimilarApps, false, null);
    }

    @Override
    public void onClick(View v) {
        sendView("/v4/PM/Notification/NewAppWithAlternatives/Cancelled");
        baseActivity.onBackPressed();
    }

    @Override
    public void onAppClicked(DB_App app) {
        logInfo("App clicked: " + app);
        // Opens the details screen first and only then pops this one, so the details screen is
        // already requested when this screen closes.
        getManager(V4_NotificationManager.class).openAppDetailsScreen(app);
        baseActivity.onBackPressed();
    }

    @Override
    public void onAlternativeAppClicked(DB_App.AlternativeApp app) {
        baseActivity.onBackPressed();
        logInfo("Alternative app clicked: " + app);
    }

    @Override
    public boolean onBackPressed() {
        sendView("/v4/PM/Notification/NewAppWithAlternatives/Cancelled");
        return super.onBackPressed();
    }
}
