/*
 * Contract for the tracking backend that UserManager forwards to: init takes the stored stats id
 * and returns the one to keep, and the other methods report pings, device data and app events.
 */
package com.renlatec.old.mypermissions.managers.user;

public interface IUserModule {

    String init(String userStatsId);

    void ping();

    void sendUserData(UserData userData);

    void sendAppInstall(String pkgName, String serviceName, double riskLevel);

    void sendAppUninstall(String pkgName, String serviceName, boolean isRemovedSuccessfully);

    void sendAppTrust(String pkgName, String serviceName);

    void sendAppDistrust(String pkgName, String serviceName);

    /**
     * Plain holder that UserManager fills from the location lookup and from device build fields.
     */
    class UserData {

        public String country;
        public String city;
        public String model;
        public String os;
        public String osVersion;
        public String appVersion;
    }
}
