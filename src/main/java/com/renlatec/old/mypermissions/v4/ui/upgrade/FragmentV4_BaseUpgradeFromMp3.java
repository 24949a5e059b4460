/*
 * Migrates data from the earlier Mp3 installation when the user taps the upgrade button, and shows
 * a spinning gauge in place of the button while the work runs. The click path copies the
 * installation id and the stored service cookies into the current preferences. It then fetches the
 * user's trusted app ids from a web service using the stored Mp3 session id. Next it scans each
 * service that had a cookie and marks matching apps as trusted. Subclasses decide through
 * handleSessionId whether completion waits for their own work. Completion runs once, can be
 * deferred to onResume, and notifies UpgradeManager and any OnUpgradeFromMp3CompletedListener
 * receivers.
 */
package com.renlatec.old.mypermissions.v4.ui.upgrade;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.AnimationListenerImpl;
import com.renlatec.common.mypermissions.core.interfaces.Function;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.managers.UpgradeManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpRequest;
import com.renlatec.old.mypermissions.managers.httpManager.HttpResponseListener;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;
import com.renlatec.old.mypermissions.v4.ui.drawerRoot.DrawerAPI;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.FragmentV4_TermsAndPrivacy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FragmentV4_BaseUpgradeFromMp3 extends BaseFragment implements View.OnClickListener {

    private View upgradeButton;
    private FragmentV4_TermsAndPrivacy termsAndPrivacyFragment;
    private V4_PreferencesManager preferencesManager;
    private View gauge;
    /**
     * upgradeInProgress blocks repeat clicks and is cleared only on a scan error; upgradeCompleted
     * makes completion run once; upgradeCompletionPending marks a completion that arrived while
     * the activity's fragment controller was disabled.
     */
    private boolean upgradeInProgress;
    private boolean upgradeCompleted;
    private boolean upgradeCompletionPending;


    public FragmentV4_BaseUpgradeFromMp3() {
        super(R.layout.v4_fragment__upgrade_from_mp3,
                "/V4/UpgradeFromMp3");
    }

    @Override
    protected void onViewCreated(View view)
    {
        super.onViewCreated(view);
        preferencesManager = getManager(V4_PreferencesManager.class);

        upgradeButton = view.findViewById(R.id.UpgradeButton);
        upgradeButton.setOnClickListener(this);
        gauge = view.findViewById(R.id.UpgradingGauge);
        gauge.setVisibility(View.INVISIBLE);

        termsAndPrivacyFragment = FragmentV4_TermsAndPrivacy
                .newInstance( R.string.V4_Text__UpgradeNow, false, R.id.DialogFrame );

        // Dismiss the notifications
        V4_NotificationManager manager = getManager(V4_NotificationManager.class);
        // Cancels any pending or visible upgrade reminder, since the user has reached the upgrade
        // screen.
        HandlerV4_UpgradeFromMp3 handler = manager.getNotificationHandler(HandlerV4_UpgradeFromMp3.class);
        handler.cancelUpgradeNotification();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );

        // Attach the terms and privacy fragment.
        getChildFragmentController().replaceFragment(termsAndPrivacyFragment,
                R.id.Fragment_TermsAndPrivacy, false, null);

        // The drawer is locked here, and nothing in this class unlocks it.
        dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>() {
            @Override
            public void process(DrawerAPI processor) {
                processor.lockDrawer();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replays a completion deferred by onUpgradeCompleted, or restores the spinner if the
        // upgrade is still running when the fragment resumes.
        if ( upgradeCompleted )
        {
            if ( upgradeCompletionPending )
            {
                upgradeCompletionPending = false;
                onUpgradeCompletedImpl();
            }
        }
        else
        if ( upgradeInProgress )
        {
            renderUpgradingState();
        }
    }

    @Override
    public void onClick(View v) {
        if ( upgradeInProgress )
        {
            return ;
        }

        // The flag is set before upgrade starts, so further clicks return early even before the UI
        // changes.
        upgradeInProgress = true;
        upgrade();
        renderUpgradingState();
    }

    private void renderPreUpgradingState()
    {
        gauge.clearAnimation();
        gauge.setVisibility(View.INVISIBLE);
        upgradeButton.setVisibility(View.VISIBLE);
    }

    private void renderUpgradingState()
    {
        upgradeButton.setVisibility(View.INVISIBLE);

        gauge.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_around_center);
        // One rotation of the gauge animation lasts 1500 ms.
        animation.setDuration(1500);

        gauge.setAnimation(animation);
    }

    private void upgrade() {
        sendView("/V4/UpgradeFromMp3/UpgradeButtonClicked");

        // Animate the terms view out
        final View licensingRootView = termsAndPrivacyFragment.getRootView();
        // Scales the terms view out over 250 ms, then removes it from the layout when the
        // animation ends.
        setAnimationToView(licensingRootView, R.anim.v4_scale_out_center_xy__vertically, 250
                , new AnimationListenerImpl() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        termsAndPrivacyFragment.getRootView().setVisibility(View.GONE);
                    }
                });

        // Steps:

        // 1. Get InstallationUUID.
        V4_PreferencesManager preferencesManager = getManager(V4_PreferencesManager.class);
        // Reads the id from the Mp3 preference store and copies it into the current
        // installationUUID preference; a missing id is read as null and copied as is.
        String installationUUID = preferencesManager.new StringPreference(
                "INSTALLATION_UUID", null, V4_PreferencesManager.PreferencesType.MP3)
                .get();
        getManager(V4_PreferencesManager.class).installationUUID.set(installationUUID);

        // 2. Get cookies.
        final ServiceType[] servicesToScan = copyAllCookies();


        // 3. Get Trusted Apps.
        getTrustedApps(new Processor<String[]>() {
            @Override
            public void process(final String[] appIds) {
                ScriptManager manager = getManager(ScriptManager.class);

                // One account per service to scan, built from an empty first value and the service
                // key.
                final DB_Account[] accounts = new DB_Account[servicesToScan.length];
                for (int i = 0; i < servicesToScan.length; i++) {
                    ServiceType serviceType = servicesToScan[i];
                    accounts[i] = new DB_Account("", serviceType.getKey());
                }

                BridgeListenerImpl scanListener = new BridgeListenerImpl()
                {
                    @Override
                    public void onScanCompleted() {
                        V4_StorageManager manager = getManager(V4_StorageManager.class);
                        DB_App[] apps = manager.getAllApps();
                        for (DB_App app : apps )
                        {
                            // The ids arrive URI-decoded from getTrustedApps, and each stored app
                            // whose id is in the list is marked trusted. An empty list, as after
                            // an HTTP error, trusts nothing.
                            if ( Arrays.asList(appIds).contains(app.getAppId()))
                            {
                                manager.trustApps(app);
                            }
                        }

                        final Runnable onCompletedRunnable = new Runnable() {
                            @Override
                            public void run() {
                                onUpgradeCompleted();
                            }
                        };

                        // If the subclass returns true, it becomes responsible for running the
                        // runnable later; otherwise completion is posted to the UI thread right
                        // away.
                        if ( handleSessionId(onCompletedRunnable))
                        {
                            // Wait for the response
                            return ;
                        }

                        postOnUI(onCompletedRunnable);
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        // On a scan error the flag is cleared and the button is shown again on the
                        // UI thread, so the user can retry.
                        renderPreUpgradeOnUI();
                    }

                    private void renderPreUpgradeOnUI()
                    {
                        postOnUI(new Runnable() {
                            @Override
                            public void run() {
                                // Allow the user to retry the upgrade
                                upgradeInProgress = false;
                                renderPreUpgradingState();
                            }
                        });
                    }

                };
                manager.scanServices( scanListener, accounts);
            }
        });


    }


    /**
     * Called after the scan and trust step: return true to take over calling onCompletedRunnable,
     * or false to let this class complete immediately.
     */
    public abstract boolean handleSessionId(Runnable onCompletedRunnable);


    /**
     * Returns the stored Mp3 server session id, or null when none was stored.
     */
    protected String getMp3SessionId() {
        return preferencesManager.new StringPreference(
                "SERVER_SESSION_ID", null, V4_PreferencesManager.PreferencesType.MP3).get();
    }


    private void onUpgradeCompleted() {
        // Completion runs at most once; later calls return here.
        if ( upgradeCompleted )
        {
            return ;
        }

        upgradeCompleted = true;
        // When the activity cannot change fragments now, completion waits for onResume to call
        // onUpgradeCompletedImpl.
        if ( !getActivityFragmentController().isEnabled() )
        {
            upgradeCompletionPending = true;
            return ;
        }

        onUpgradeCompletedImpl();
    }

    private void onUpgradeCompletedImpl() {
        postOnUI(new Runnable() {
            @Override
            public void run() {
                // On the UI thread, the upgrade is recorded in UpgradeManager before listeners are
                // told.
                getManager(UpgradeManager.class).onUpgradedFromMp3();

                dispatchEvent(OnUpgradeFromMp3CompletedListener.class, new Processor<OnUpgradeFromMp3CompletedListener>() {
                    @Override
                    public void process(OnUpgradeFromMp3CompletedListener processor) {
                        processor.onUpgradeFromMp3Completed();
                    }
                });
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        // Back is reported as handled, and so is blocked, until the upgrade has completed.
        return !upgradeCompleted;
    }

    private ServiceType[] copyAllCookies() {
        final List<ServiceType> cookies = new ArrayList<>();
        // Android is always scanned even without a cookie; if it also has a stored Mp3 cookie, it
        // is listed a second time by the loop.
        cookies.add(ServiceType.Android);

        // Key will take the form of Cookie_{service key}
        for (ServiceType serviceType : ServiceType.values()) {
            // For a service key k, the value under Cookie_k in the Mp3 store is copied to
            // -k__Cookie in the Scripts store; services without a value are skipped.
            String value = preferencesManager.new StringPreference("Cookie_" + serviceType.getKey(), null, V4_PreferencesManager.PreferencesType.MP3).get();
            if ( value != null )
            {
                cookies.add(serviceType);
                preferencesManager.new StringPreference("-" + serviceType.getKey() + "__Cookie",
                        null, V4_PreferencesManager.PreferencesType.Scripts).set(value);
            }
        }

        return Tools.toArray(cookies, ServiceType.class);
    }

    private void getTrustedApps(final Processor<String[]> processor)
    {
        String sessionId = getMp3SessionId();
        // Without a session id there is nothing to fetch, so the upgrade completes directly. The
        // processor is never called, so no service scan runs.
        if ( sessionId == null )
        {
            onUpgradeCompleted();
            return ;
        }

        TrustedAppsResponseListener responseListener =
        new TrustedAppsResponseListener()
        {
            @Override
            public void onRequestCompleted(TrustedAppsBean response) {

                String[] ids = Tools.map(String.class, new Function<TrustedApp,String>() {
                    @Override
                    public String map(TrustedApp source) {
                        // App ids are URI-decoded before the membership check in onScanCompleted.
                        return Uri.decode(source.appId);
                    }
                }, response.response.trusted);

                processor.process(ids);
            }

            @Override
            public void onError(HttpRequest request) {
                super.onError(request);
                // A failed request still lets the upgrade continue, with an empty list of trusted
                // apps.
                processor.process(new String[0]);
            }

        };


        String parameters = "session=" + sessionId;
        // The session id is sent as a query parameter to the trusted apps endpoint.
        String url = "https://service.example/api/v1/mobile/usertrustedapps/all?" + parameters;
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        getManager(HttpManager.class).executeRequestAsync(request, responseListener);
    }


    /**
     * Binds the HTTP response parsing to TrustedAppsBean.
     */
    public static abstract class TrustedAppsResponseListener extends HttpResponseListener<TrustedAppsBean> {

        public TrustedAppsResponseListener() {
            super(TrustedAppsBean.class);
        }
    }

    /**
     * Response shape: a top-level response object that holds the trusted array.
     */
    public static class TrustedAppsBean {
        public TrustedAppsBean1 response;
    }

    public static class TrustedAppsBean1 {
        /**
         * Defaults to an empty array when the field is never assigned.
         */
        public TrustedApp[] trusted = new TrustedApp[0];

    }

    public static class TrustedApp {
        private String appType;
        public String appId;
    }


}
