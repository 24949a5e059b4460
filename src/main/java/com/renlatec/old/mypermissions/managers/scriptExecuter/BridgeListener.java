/*
 * Callback contract covering account login and scanning, app revocation with a remaining-time
 * countdown, purchase recording, user and session results, APK requests and a mandatory-upgrade
 * signal. Most completion callbacks carry an Integer, and some also carry a result object such as
 * JS_User, JS_PurchaseComplete or Country. Only canRevokeNextApp returns a value, and every other
 * method is a void notification.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

import com.renlatec.old.mypermissions.consts.NetworkError;
import com.renlatec.old.mypermissions.managers.httpManager.HttpRequest;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

public interface BridgeListener {
    void onAccountScanFailed(DB_Account account);

    void noApkOffersAccepted();

    void onScanCompleted();

    void onError(Throwable e);

    void onLoginRequested(ScriptManager.LoginParams bundle);

    void onLoginFailed(NetworkError res);

    void onAccountLoginCompleted(DB_Account account);

    void onAccountScanned(DB_Account account);

    void onReportCompleted(String s);

    void onRecordPurchaseCompleted(Integer res, JS_PurchaseComplete purchase);

    /**
     * The only query in the contract: its boolean answer is the only value an implementation hands
     * back.
     */
    boolean canRevokeNextApp();

    void onRevokingApp(DB_App appToRevoke);

    void onAppRevokeCompleted(DB_App appToRevoke);

    /**
     * The remaining time arrives as whole seconds in an int.
     */
    void updateRevokeRemainingTime(int remainingTimeSeconds);

    void onRevokeCancelled();

    void onRevokeCompleted();

    void onAppRevokeFailed(DB_App appToRevoke, String error);

    void onExternalPurchaseRecordingCompleted(Integer integer);

    /**
     * Passes a header string and an HttpRequest to the implementation instead of reporting an
     * outcome.
     */
    void sendApkRequest(String apkdHeader, HttpRequest httpRequest);

    void apkCrowdsourcingOfferCompleted();

    void onCountryReceived(Integer integer, Country country);

    void onUserRegistrationCompleted(Integer integer, JS_User jsUser);

    void onUserUnlinkCompleted(Integer integer);

    void onUserLoginCompleted(Integer integer, JS_User jsUser);

    void onUserHeartbeatCompleted(Integer integer, JS_User jsUser);

    void onHikariRegisterCompleted(Integer integer, JS_User jsUser);

    void onHikariUnlinkCompleted(Integer integer);

    void onHikariLoginCompleted(Integer integer, JS_User jsUser);

    void onHikariHeartbeatCompleted(Integer integer, JS_User jsUser);

    void onHikariValidateTokenCompleted(Integer integer);

    void onPartnerValidateTokenCompleted(Integer integer);

    void onHikariSessionImported(String sessionId);

    void onAppUpgradeIsMandatory();
}
