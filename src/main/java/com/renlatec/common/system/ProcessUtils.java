/*
 * Finds the name of the current process by matching its pid against the activity manager's list of
 * running processes. It compares that name with the package name to tell the main process apart
 * from secondary ones.
 */
package com.renlatec.common.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;

import java.util.List;

public class ProcessUtils {
    private static final String TAG = "ProcessUtils"; //$NON-NLS-1$

    public static boolean isMainProcess() {
        MPRLog.d(TAG, "isMainProcess() called");

        String packageName = AppContext.get().getPackageName();
        // getProcessName may return null; equals then yields false, so an unknown name counts as
        // not the main process.
        boolean mainProcess = packageName.equals(getProcessName());

        MPRLog.d(TAG, "isMainProcess() returned: " + mainProcess);
        return mainProcess;
    }

    public static String getProcessName() {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) AppContext.get().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        // Without a list there is nothing to match the pid against.
        if (runningAppProcesses == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.pid == pid) {
                return info.processName;
            }
        }

        return null;
    }
}
