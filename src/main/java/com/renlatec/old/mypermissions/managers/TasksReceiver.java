/*
 * Receives alarm broadcasts set by TaskSchedulerManager and hands each intent to that manager,
 * found through the application helper, which rebuilds and runs the task; exceptions are printed,
 * not rethrown.
 */
package com.renlatec.old.mypermissions.managers;

import android.content.Context;
import android.content.Intent;

import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.ui.BaseReceiver;

public final class TasksReceiver extends BaseReceiver {

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
        TaskSchedulerManager manager = BaseApplicationHelper.getInstance().getManager(TaskSchedulerManager.class);
        try {
            manager.executeTask(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
