/*
 * Scan task that covers every logged-in account of any service type and is marked as supporting
 * user interaction; it can report its end to an optional ITaskEventListener.
 */
package com.renlatec.old.mypermissions.managers.taskManager;

import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AccountQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

public class DebugBaseScanTask extends BaseScanTask {

    public DebugBaseScanTask() {
        super(true);
    }

    public DebugBaseScanTask(TaskSchedulerManager.ITaskEventListener listener) {
        super(true, listener);
    }

    @Override
    protected DB_Account[] getServicesToScan() {
        DB_AccountQueryBuilder query = new DB_AccountQueryBuilder();
        // Only the logged-in filter is set, so the result is not restricted to any service type.
        query.setIsLoggedIn(true);
        return getManager(V4_StorageManager.class).getAccounts(query);
    }
}
