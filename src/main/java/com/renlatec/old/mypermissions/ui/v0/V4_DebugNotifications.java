/*
 * Kinds of notification offered in the debug list. RendererV0_Notification displays each
 * constant's declared name, so these names are user-visible.
 */
package com.renlatec.old.mypermissions.ui.v0;

public enum V4_DebugNotifications {
    UpgradeFromMp3,
    UpgradeMandatory,
    NewApp1,
    NewApp2,
    NewApp4,
    NewPermissions1,
    NewPermissions2,
    NewPermissions4,
    NewAppWithAlternatives,
    WithAltPluralApps,
    UnsafeSingleApp,
    UnsafeSingleAppWithDelay,
    UnsafePluralApp,
    LoginExpired,
    FacebookLoginExpired,
    LiveProtection,
    ShowNotificationsIfNeeded
}
