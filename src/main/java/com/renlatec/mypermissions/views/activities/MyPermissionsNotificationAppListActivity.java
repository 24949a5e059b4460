/*
 * A separate activity class with no members of its own, so it behaves exactly as
 * MyPermissionsAppListActivityBase.
 */
package com.renlatec.mypermissions.views.activities;

public class MyPermissionsNotificationAppListActivity extends MyPermissionsAppListActivityBase {
}
