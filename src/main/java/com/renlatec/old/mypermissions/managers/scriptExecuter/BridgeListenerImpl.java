/*
 * Abstract adapter that gives every BridgeListener method an empty body, so a subclass, often an
 * anonymous class, overrides only the events it cares about. The class declares no abstract
 * methods, but it cannot be instantiated directly because it is marked abstract. The one non-void
 * method, canRevokeNextApp, answers false unless overridden.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

import com.renlatec.old.mypermissions.consts.NetworkError;
import com.renlatec.old.mypermissions.managers.httpManager.HttpRequest;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

public abstract class BridgeListenerImpl implements BridgeListener {
    public void onAccountScanFailed(DB_Account account) {
    }

    public void noApkOffersAccepted() {
    }

    public void onScanCompleted() {
    }

    public void onError(Throwable e) {
    }

    public void onLoginRequested(ScriptManager.LoginParams bundle) {
    }

    public void onLoginFailed(NetworkError res) {
    }


    public void onAccountLoginCompleted(DB_Account account) {
    }

    public void onAccountScanned(DB_Account account) {
    }

    public void onReportCompleted(String s) {
    }

    public void onRecordPurchaseCompleted(Integer res, JS_PurchaseComplete purchase) {
    }

    @Override
    public boolean canRevokeNextApp() {
        // Subclasses that do not override this always answer false.
        return false;
    }

    @Override
    public void onRevokingApp(DB_App appToRevoke) {

    }

    @Override
    public void onAppRevokeCompleted(DB_App appToRevoke) {

    }

    @Override
    public void updateRevokeRemainingTime(int remainingTimeSeconds) {

    }

    @Override
    public void onRevokeCancelled() {

    }

    @Override
    public void onRevokeCompleted() {

    }

    @Override
    public void onAppRevokeFailed(DB_App appToRevoke, String error) {

    }

    @Override
    public void onExternalPurchaseRecordingCompleted(Integer integer) {

    }

    /**
     * Ignores the request, so nothing is sent unless a subclass overrides this method.
     */
    @Override
    public void sendApkRequest(String apkdHeader, HttpRequest httpRequest) {

    }

    @Override
    public void apkCrowdsourcingOfferCompleted() {

    }

    @Override
    public void onCountryReceived(Integer integer, Country country) {

    }

    @Override
    public void onUserRegistrationCompleted(Integer integer, JS_User jsUser) {

    }

    @Override
    public void onUserUnlinkCompleted(Integer integer) {

    }

    @Override
    public void onUserHeartbeatCompleted(Integer integer, JS_User jsUser) {

    }

    @Override
    public void onUserLoginCompleted(Integer integer, JS_User jsUser) {

    }

    @Override
    public void onHikariRegisterCompleted(Integer integer, JS_User jsUser) {

    }

    @Override
    public void onHikariUnlinkCompleted(Integer integer) {

    }

    @Override
    public void onHikariLoginCompleted(Integer integer, JS_User jsUser) {

    }

    @Override
    public void onHikariHeartbeatCompleted(Integer integer, JS_User jsUser) {

    }

    @Override
    public void onHikariValidateTokenCompleted(Integer integer) {

    }

    @Override
    public void onPartnerValidateTokenCompleted(Integer integer) {

    }

    @Override
    public void onHikariSessionImported(String sessionId) {

    }

    @Override
    public void onAppUpgradeIsMandatory() {
    }

}
