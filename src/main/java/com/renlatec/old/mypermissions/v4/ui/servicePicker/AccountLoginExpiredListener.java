/*
 * Defines the callback made with the stored account whose login has expired.
 */
package com.renlatec.old.mypermissions.v4.ui.servicePicker;

import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;

public interface AccountLoginExpiredListener
{
abstract void onAccountLoginExpired(DB_Account account);
}
