/*
 * Lists the V4 notification kinds, each with a numeric dbType and a storage key equal to its name.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

/**
 * Callers send ordinal() as "Key_NotificationType". The ordinals currently equal dbType, 0 through
 * 9, but reordering the constants would change the values sent while dbType stays the same.
 */
public enum V4_Notifications {
    LoginExpired(0, "LoginExpired"),
    NewAppWithoutAlternatives(1, "NewAppWithoutAlternatives"),
    AppAccessNewPermissions(2, "AppAccessNewPermissions"),
    UnsafePluralApp(3, "UnsafePluralApp"),
    NewAppWithAlternatives(4, "NewAppWithAlternatives"),
    UpgradeFromMp3(5, "UpgradeFromMp3"),
    UpgradeMandatory(6, "UpgradeMandatory"),
    LiveProtection(7, "LiveProtection"),
    WhatsNew(8, "WhatsNew"),
    BackgroundScan(9, "BackgroundScan");

    public final int dbType;
    public final String storageKey;

    V4_Notifications(int dbType, String storageKey) {
        this.dbType = dbType;
        this.storageKey = storageKey;
    }
}
