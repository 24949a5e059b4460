/*
 * Device-scan variant of the scan animation. scan asks ScriptManager to scan the Android service;
 * when that scan completes, it lists the packages of launchable activities, drops those whose name
 * contains a fixed substring, shuffles them and hands them to the base class on the UI thread.
 * When the base animation ends, onScanFinished sets the runtime manager's filter to Android and
 * then asks it to update the protection level.
 */
package com.renlatec.old.mypermissions.v4.ui.scanDevice;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.renlatec.common.threading.UiHandler;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class Fragment_ScanDeviceAnim_Dvivo extends Fragment_ScanAnim_Dvivo {
    // <editor-fold desc="Public Methods">
    public static Fragment_ScanDeviceAnim_Dvivo newInstance() {
        return new Fragment_ScanDeviceAnim_Dvivo();
    }
    // </editor-fold>

    // <editor-fold desc="Overridden Methods">
    @Override
    protected void onScanFinished() {
        // The filter is set before updateProtectionLevel runs, so the update uses the Android
        // filter.
        BaseApplicationHelper.getInstance().getBL_Manager().getManager(V4_RuntimeManager.class).setFilterBy(ServiceType.Android);
        BaseApplicationHelper.getInstance().getBL_Manager().getManager(V4_RuntimeManager.class).updateProtectionLevel();
    }

    @Override
    protected void scan(final Fragment_ScanAnim_Dvivo.OnAppsScannedListener listener) {

        // onAccountScanned and onError only delegate to BridgeListenerImpl; only onScanCompleted
        // adds behaviour.
        class DummyBridge extends BridgeListenerImpl {

            // <editor-fold desc="BridgeListenerImpl Overridden Methods">
            @Override
            public void onAccountScanned(DB_Account dbAccount) {
                super.onAccountScanned(dbAccount);
            }

            @Override
            public void onScanCompleted() {
                // Query the installed packages:
                Intent   mainIntent = new Intent(Intent.ACTION_MAIN, null);
                // ACTION_MAIN with CATEGORY_LAUNCHER matches activities that have a launcher
                // entry, so a package with several such activities appears once for each.
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> pkgList = getActivity()
                    .getPackageManager()
                    .queryIntentActivities(mainIntent, 0);

                final List<String> packageNames = new ArrayList<String>();

                ListIterator<ResolveInfo> iterator = pkgList.listIterator();
                while (iterator.hasNext()) {
                    ResolveInfo cn      = iterator.next();
                    String      pkgName = cn.activityInfo.packageName;
                    // Packages whose name contains this substring are left out of the icon strip.
                    if (!pkgName.contains("mypermissions")) {
                        packageNames.add(pkgName);
                    }
                }

                // Shuffled so the icon order changes from one run to the next.
                Collections.shuffle(packageNames);
                // Posting keeps the base callback, which touches views, on the UI handler's thread
                // whichever thread calls onScanCompleted.
                UiHandler.get().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onAppsScanned(packageNames);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
            }
            // </editor-fold>
        }

        // Do the actual dummy fake service scanning.
        BaseApplicationHelper.getInstance().getBL_Manager().getManager(ScriptManager.class).scanServices(new DummyBridge(),
                                                              new ScriptManager.DB_AccountUniqueId(ServiceType.Android, ""));
    }
    // </editor-fold>

}
