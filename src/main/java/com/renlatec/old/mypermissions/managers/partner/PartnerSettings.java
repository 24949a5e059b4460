/*
 * Holds one partner's persisted state. Every preference key is built from settingsName, so each
 * partner gets its own entries under the Partner preferences type. Typed getters and setters go
 * straight to those preference objects. Two token-validation flags stay in memory only and start
 * false on each new instance.
 */
package com.renlatec.old.mypermissions.managers.partner;

import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.partner.models.PartnerToken;
import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_User;
import com.renlatec.old.mypermissions.v4.managers.serverApi.PartnerResponseListener;

public class PartnerSettings {
    private String settingsName;
    private PreferencesManager preferencesManager;

    private PreferencesManager.BooleanPreference isCampaignEnabled;
    private PreferencesManager.PreferenceJson<JS_User> userPref;
    public PreferencesManager.PreferenceJson<PartnerToken> storedTokenPreference;
    public PreferencesManager.BooleanPreference isTokenValidatedPreference;
    public PreferencesManager.BooleanPreference shouldTokenBeValidatedPreference;
    /**
     * Kept only in memory and not backed by a preference.
     */
    private boolean performingValidateToken = false;

    private PreferencesManager.PreferenceJson<PartnerResponseListener.PartnerResponse> partnerStatus;

    /**
     * Volatile, so a value set on one thread is visible to readers on others. Like
     * performingValidateToken, it is not persisted.
     */
    private volatile boolean isValidatingToken;

    public PartnerSettings(String settingsName, PreferencesManager preferencesManager, long shouldCheckPaymentInterval) {
        this.settingsName = settingsName;
        this.preferencesManager = preferencesManager;

        // Keys are made by inserting settingsName into fixed text; for example, "DebugPartner"
        // yields "Key_isDebugPartnerEnabled". Two instances given the same name would share the
        // same stored values.
        isCampaignEnabled = preferencesManager.new BooleanPreference("Key_is" + settingsName + "Enabled", false, V4_PreferencesManager.PreferencesType.Partner);
        userPref = preferencesManager.new PreferenceJson<>("Key_" + settingsName + "User", JS_User.class, new JS_User(), V4_PreferencesManager.PreferencesType.Partner);
        // A PartnerToken built with null is the default passed for this preference.
        storedTokenPreference = preferencesManager.new PreferenceJson<>("KEY_stored" + settingsName + "TokenPreference", PartnerToken.class, new PartnerToken(null), V4_PreferencesManager.PreferencesType.Partner);
        isTokenValidatedPreference = preferencesManager.new BooleanPreference("KEY_is" + settingsName + "TokenValidatedPreference", false, V4_PreferencesManager.PreferencesType.Partner);
        shouldTokenBeValidatedPreference = preferencesManager.new BooleanPreference("KEY_should" + settingsName + "TokenBeValidatedPreference", false, V4_PreferencesManager.PreferencesType.Partner);

        // Only this preference receives shouldCheckPaymentInterval; the others are built without
        // an interval. Its default is a freshly constructed PartnerResponse, and its key is
        // "KEY_shouldCheck" plus the name plus "PaymentStatus".
        partnerStatus = preferencesManager.new PreferenceJson<>("KEY_shouldCheck" + settingsName + "PaymentStatus", PartnerResponseListener.PartnerResponse.class, new PartnerResponseListener.PartnerResponse(), shouldCheckPaymentInterval, V4_PreferencesManager.PreferencesType.Partner);
    }

    public JS_User getUser() {
        return this.userPref.get();
    }

    public void setUser(JS_User user) {
        this.userPref.set(user);
    }

    public boolean isCampaignEnabled() {
        return this.isCampaignEnabled.get();
    }

    public void setCampaignEnabled(boolean enabled) {
        isCampaignEnabled.set(enabled);
    }

    public PartnerToken getStoredToken() {
        return this.storedTokenPreference.get();
    }

    public void setStoredToken(PartnerToken token) {
        this.storedTokenPreference.set(token);
    }

    public boolean isValidatingToken() {
        return isValidatingToken;
    }

    public void setValidatingToken(boolean validatingToken) {
        isValidatingToken = validatingToken;
    }

    public Boolean getIsTokenValidated() {
        return this.isTokenValidatedPreference.get();
    }

    public void setTokenValidated(boolean tokenValidated) {
        this.isTokenValidatedPreference.set(tokenValidated);
    }

    public boolean shouldTokenBeValidated() {
        return this.shouldTokenBeValidatedPreference.get();
    }

    public void setShouldTokenBeValidated(boolean shouldValidateToken) {
        this.shouldTokenBeValidatedPreference.set(shouldValidateToken);
    }

    public boolean isPerformingValidateToken() {
        return performingValidateToken;
    }

    public void setPerformingValidateToken(boolean performingValidateToken) {
        this.performingValidateToken = performingValidateToken;
    }


    public PartnerResponseListener.PartnerResponse getPartnerStatus() {
        return this.partnerStatus.get();
    }

    public void setPartnerStatus(PartnerResponseListener.PartnerResponse partnerStatus) {
        this.partnerStatus.set(partnerStatus);
    }

    /**
     * Stores a freshly constructed JS_User rather than clearing the entry, so later getUser calls
     * return a default user instead of the previous one.
     */
    public void resetUser() {
        this.userPref.set(new JS_User());
    }
}
