package com.renlatec;

import android.app.Application;
import android.content.Intent;

import com.garlavo.managers.MyBrowserManager;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.subscription.model.PartnerSettings;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionSetup;
import com.renlatec.common.subscription.ui.RenlaTecPaywallFragment;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionGlobalDialogs;
import com.renlatec.data.RenlaTecConfig;
import com.renlatec.subscription.RenlaTecSubscriptionConstants;
import com.renlatec.subscription.RenlaTecUserDetailsDialogFragment;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.managers.RenlaTecTermsAndConditionsManager;
import com.renlatec.managers.RenlaTecVersionsManager;
import com.renlatec.securitycenter.managers.SecurityCenterConfig;
import com.renlatec.subscription.RenlaTecRedeemCodeDialogFragment;
import com.renlatec.ui.activity.RenlaTecDashboardActivity;
import com.renlatec.ui.activity.RenlaTecSettingsActivity;

/**
 * The app's start-up: each feature's services are set up here, in the order that they depend on each other.
 */
public class RenlaTecApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Common: context, locale, debug level, server environment, RestClient, log writer, lifecycle helper,
        // crash reporting, configuration, analytics
        com.renlatec.common.util.AppContext.set(this);
        com.renlatec.common.locale.manager.RenlaTecLocaleManager.getInstance().init(this);
        com.renlatec.common.util.DebugLevelManager.instance().setDebugLevel(this,
                com.renlatec.common.util.DebugLevelManager.DebugLevel.PRODUCTION, false);
        com.renlatec.common.network.ServerEnvironmentManager.instance().onAppStartup();
        com.renlatec.common.network.RestClient.init(30, 15);
        com.renlatec.common.util.log.LogCatFileWriter.instance().setFileWriter(
                new com.renlatec.common.mypermissions.core.utils.LogFileWriter(
                        new java.io.File(getFilesDir(), "logs"), "RenlaTec-Log-", 15L * 1024 * 1024, 10));
        com.renlatec.common.util.log.LogCatFileWriter.instance().start();
        com.renlatec.common.util.ActivityLifecycleCallbacksHelper.instance().register(this);
        com.renlatec.common.crashlytics.CrashlyticsHelper.instance().setupCrashlytics(this,
                com.renlatec.common.util.DebugLevelManager.instance().isDebugBuild());
        com.renlatec.common.config.ConfigurationManager.instance().init(
                com.renlatec.common.config.FirebaseConfigurationProvider.instance());
        com.renlatec.common.analytics.model.AnalyticsManager.getInstance().registerProvider(
                com.renlatec.common.analytics.providers.FirebaseAnalyticsProvider.getInstance());
        com.renlatec.common.analytics.model.AnalyticsManager.getInstance().initializeProvider();
        com.renlatec.common.analytics.attribution.AttributionManager.instance().addProvider(
                com.renlatec.common.analytics.providers.AppsFlyerAnalyticsProvider.instance());
        com.renlatec.common.analytics.attribution.InstallReferrerHelper.INSTANCE.initialize();

        // Subscription: subscription setup and the paywall, redeem-code and user-details factories
        RenlaTecSubscriptionSetup.setupSubscription(RenlaTecConfig.IN_APP_PRODUCTS.get(),
                RenlaTecConfig.PAYWALL_DYNAMIC_STRINGS.get(),
                RenlaTecTermsAndConditionsManager.INSTANCE.getTermsAndConditionsUrl(),
                RenlaTecTermsAndConditionsManager.INSTANCE.getPrivacyPolicyUrl());
        RenlaTecSubscriptionGlobalDialogs.setRedeemCodeFactory(args -> new RenlaTecRedeemCodeDialogFragment());
        RenlaTecSubscriptionGlobalDialogs.setPaywallFactory(args -> new RenlaTecPaywallFragment());
        RenlaTecSubscriptionGlobalDialogs.setUserDetailsFactory(RenlaTecUserDetailsDialogFragment::create);
        // The partner whose codes need the customer's details (the one with its own terms, see
        // RenlaTecTermsAndConditionsManager).
        RenlaTecSubscriptionSetup.addPartnerSettings("eset", new PartnerSettings(true));
        RenlaTecSubscriptionSetup.setUserID(AnalyticsManager.getInstance().getAnalyticsId(),
                RenlaTecSubscriptionConstants.REVENUECAT_API_KEY);

        // Security centre
        // The in-app lock follows the foreground, device-lock and activity events; the config
        // registers the status rows; the logbook takes its photos on lock attempts.
        com.renlatec.securitycenter.managers.InternalLockScreenManager.instance().init();
        com.renlatec.securitycenter.managers.SecurityCenterConfig.instance();
        com.renlatec.logbook.managers.LogbookCaptureManager.instance();
        if (com.renlatec.common.util.DebugLevelManager.instance().isDebugBuild()) {
            com.renlatec.securitycenter.debug.SecutiryCenterDebugOptions.INSTANCE.setup();
        }

        // Vault
        com.renlatec.myvault.logic.VaultSetup.setup();

        // MyPermissions
        new com.renlatec.old.mypermissions.core.MyPermissionsApplicationHelper().onCreateCalled(this);

        // VPN
        // Binds the VPN status service and registers the Wi-Fi receiver; VPN screens use the app's toolbar
        com.aldefen.core.manageres.VpnMypManager.getInstance().init(new com.renlatec.ui.model.RenlaTecVpnToolbar(),
                com.aldefen.core.utils.VpnMypConstants.ALDEFEN_SUPPORT_EMAIL,
                new java.util.HashMap<>());

        // Browser
        // The browser's home-screen shortcuts open the dashboard, which hands them to handleIntent
        MyBrowserManager.getInstance().init(this, "com.renlatec.ui.activity.RenlaTecDashboardActivity");
        // The browser and the VPN's notification follow the language that the language screen publishes
        com.renlatec.common.ui.model.RenlaTecSettingsManager.INSTANCE.getLocaleSubject().subscribe(locale -> {
            MyBrowserManager.getInstance().updateLocale(this);
            com.aldefen.core.manageres.VpnMypManager.getInstance().updateVpnLocale();
        });

        // Dashboard and settings: toolbar menu listener, versions
        // Onboarding and a password reset end on the dashboard; the toolbar's menu icon opens the settings menu
        SecurityCenterConfig.instance().setRegisterSuccessSuccessNextActivity(RenlaTecDashboardActivity.class);
        SecurityCenterConfig.instance().setPasswordRecoverySuccessNextActivity(RenlaTecDashboardActivity.class);
        RenlaTecToolbar.setGlobalMenuOnClickListener(view -> view.getContext().startActivity(
                new Intent(view.getContext(), RenlaTecSettingsActivity.class)));
        RenlaTecVersionsManager.getInstance().updateVersion(this);
    }
}
