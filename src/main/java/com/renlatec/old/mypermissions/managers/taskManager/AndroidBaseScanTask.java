/*
 * Scans only the accounts stored under the Android service type, through the shared scan flow of
 * BaseScanTask, with user interaction support set to false.
 */
package com.renlatec.old.mypermissions.managers.taskManager;

import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AccountQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

public class AndroidBaseScanTask extends BaseScanTask {

    public AndroidBaseScanTask() {
        super(false);
    }

    @Override
    protected DB_Account[] getServicesToScan() {
        // The query filters by service type alone, so logged-out Android accounts are included; an
        // empty result makes execute cancel the run.
        DB_AccountQueryBuilder query = new DB_AccountQueryBuilder().setServices(ServiceType.Android);
        return getManager(V4_StorageManager.class).getAccounts(query);
    }
}
