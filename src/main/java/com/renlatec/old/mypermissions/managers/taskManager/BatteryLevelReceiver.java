/*
 * Reacts to system battery broadcasts. When the battery is reported okay again, it restarts the
 * app service and schedules both the online and the Android scans through ScriptManager. When the
 * battery is reported low, it stops the app service with rescans disabled. Any other action only
 * produces the debug toast after the base handling.
 */
package com.renlatec.old.mypermissions.managers.taskManager;

import android.content.Context;
import android.content.Intent;

import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.old.mypermissions.core.MyPermissionsReceiver;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;

public class BatteryLevelReceiver extends MyPermissionsReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        BaseApplicationHelper application = BaseApplicationHelper.getInstance();
        debug_toast("BatteryLevelReceiver:" + intent.getAction());
        // getAction is dereferenced directly, so the broadcast must carry an action.
        if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
            Log.logNoticeableEvent("ACTION_BATTERY_OKAY");
            application.startAppService();
            getManager(ScriptManager.class).scheduleOnlineScan();
            getManager(ScriptManager.class).scheduleAndroidScan();
        }

        if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
            Log.logNoticeableEvent("ACTION_BATTERY_LOW");
            boolean disableRescanTask = true;
            application.stopAppService(disableRescanTask);
        }

    }

}
