/*
 * Main app-list screen with no members of its own; all behaviour comes from
 * MyPermissionsAppListActivityBase.
 */
package com.renlatec.mypermissions.views.activities;

public class MyPermissionsMainAppListActivity extends MyPermissionsAppListActivityBase {
}
